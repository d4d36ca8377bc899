/*
 * Shows the doctor titles stored in a local SQLite table, grouped under type headings, and lets
 * the user pick one. In select mode, tapping a row returns that title to the caller at once. In
 * edit mode, the screen first asks the server for a title awaiting review. While one is pending,
 * the list is locked and the confirm button is hidden. Otherwise the confirm button starts the
 * ConfirmClickListener, SaveDialogListener and UpdateTitleCallback chain, which ends back in
 * applyTitle. The receiver closes the screen on some profile status broadcasts.
 */
package com.zenvator.doctor.ui.center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api.TitleSelectRequest;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.TitleInfo;
import com.zenvator.widget.CheckedImageView;
import app.http.request.ApiRequest;

import java.util.ArrayList;
import java.util.List;

public class MyPositionActivity extends BaseActivity {

    String originalTitleId;
    private boolean selectMode;

    /**
     * Status "3" calls finish without returning, so the action check below still runs on the same
     * broadcast.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("status");
            if("3".equals(status))
                finish();

            String action = intent.getAction();
            if("com.zenvator.doctor.gyt.profile.status.change".equals(action)){
                String type = intent.getStringExtra("type");
                if(!TextUtils.isEmpty(type)){
                    // The type extra is a comma-separated list. For example "2,1" finishes the
                    // screen because its second entry is "1".
                    String[] types = type.split(",");
                    for(String t : types){
                        if("0".equals(t) || "1".equals(t)) {
                            finish();
                            return;
                        }
                    }
                }
            }
        }
    };

    //头部布局
    private View headerView;

    private ListView listView;
    private TextView confirmButton;

    @Override
    protected void initViews() {
        setTitleRes(R.string.personal_info_clinic_professional_label, true);
        confirmButton = (TextView) findViewById(R.id.tvRight);
        confirmButton.setText(R.string.yb_ok);
        listView = (ListView) findViewById(R.id.list);

        // The header is inflated with the list as parent but not attached, so its layout params
        // fit the ListView. It is only added in edit mode.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_my_position, listView, false);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        originalTitleId = intent.getStringExtra("titleId");
        selectMode = intent.getBooleanExtra("isSelect",false);
        // The header must exist before setAdapter below, because older ListView versions reject
        // addHeaderView after an adapter is set.
        boolean allowEdit = !(selectMode);//选择模式时，可以调整职称，此时不显示头部提示信息

        if(allowEdit){
            // Passing false for isSelectable keeps the header row from being selected or clicked.
            listView.addHeaderView(headerView, null, false);
        }

        adapter = new TitleAdapter(this);
        listView.setAdapter(adapter);

        // This runs before any server reply, so the opening title is checked right away.
        // ConfirmClickListener compares against the same originalTitleId.
        adapter.setSelectedTitleId(originalTitleId);
        // Rows start unclickable because clickable defaults to false. In edit mode they stay
        // locked until applyTitle learns whether a title is pending.
        if (selectMode) {
            adapter.setItemsClickable(true);
        } else {
            getCurrentTitle();
        }

        // Registered here and unregistered in onDestroy, so the pair stays matched for the
        // activity's life.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenvator.doctor.gyt.profile.status.change");
        registerReceiver(statusReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(statusReceiver);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    protected void initEvents() {
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
    }

    /**
     * The response string is the id of a title awaiting review, or empty when none is pending. On
     * failure the list stays locked.
     */
    private void getCurrentTitle() {
        ApiRequest<String> request = new TitleSelectRequest(this);
        request.setCallback(new ApiRequest.RequestCallback2<String>() {

            @Override
            public void onFailure(String tag, String message, int errCode) {
                MyPositionActivity.this.showShortToastText(message);
            }

            @Override
            public void onSuccess(String tag, String message, String response) {
                applyTitle(response);
            }
        });
        request.executeWithProgress(true);
    }

    /**
     * Used both for the server's pending id and, through UpdateTitleCallback, for a title just
     * submitted. For example, "12" marks row 12 as under audit, clears the checkmark, disables the
     * rows and hides confirm. An empty or null value enables the rows and shows confirm.
     */
    final void applyTitle(String response) {
        adapter.setPendingTitleId(response);

        boolean pending = !TextUtils.isEmpty(response);
        if (pending) {
            // An empty string matches no row id in the equals check in getView, so no row shows a
            // checkmark.
            adapter.setSelectedTitleId("");//待审核，则不显示已选中
        }
        adapter.setItemsClickable(!pending);
        confirmButton.setVisibility(pending ? View.GONE : View.VISIBLE);
    }

    TitleAdapter adapter;
    /**
     * Loads every title in the constructor from the local table, then renders each row with its
     * checkmark, audit tag, enabled state and an optional type heading.
     */
    class TitleAdapter extends ArrayAdapter<TitleInfo> {

        private LayoutInflater inflater;
        private String[] typeNames;
        /**
         * Compared by equals against each row's id. A null value checks no row.
         */
        private String selectedTitleId;
        private String pendingTitleId;
        /**
         * Applied to every row on each getView call, so a change needs notifyDataSetChanged to
         * reach visible rows.
         */
        private boolean clickable;

        final String getSelectedTitleId() {
            return selectedTitleId;
        }

        private void setPendingTitleId(String pendingTitleId) {
            this.pendingTitleId = pendingTitleId;
            notifyDataSetChanged();
        }

        private void setSelectedTitleId(String selectedTitleId) {
            this.selectedTitleId = selectedTitleId;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;

            if (view == null) {
                view = inflater.inflate(R.layout.item_my_position, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.typeLabel = (TextView) view.findViewById(R.id.tv_label);
                viewHolder.itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
                viewHolder.titleText = (TextView) view.findViewById(R.id.tv_title);
                viewHolder.checkIcon = (CheckedImageView) view.findViewById(R.id.civ_title);
                viewHolder.auditText = (TextView) view.findViewById(R.id.tv_audit);

                view.setTag(viewHolder);
                AutoLayoutUtils.layoutView(view);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            final TitleInfo info = getItem(position);
            // A heading is shown when a row's type differs from the one before it. This gives one
            // heading per group only if the query's order_id order keeps same-type rows together.
            if (position == 0
                    || getItem(position - 1).getType() != info.getType()) {
                viewHolder.typeLabel.setVisibility(View.VISIBLE);
                // The type value is used directly as an index into the string array, so it must be
                // within the array's bounds.
                viewHolder.typeLabel.setText(typeNames[info.getType()]);
            } else {
                viewHolder.typeLabel.setVisibility(View.GONE);
            }
            viewHolder.titleText.setText(info.getTitleName());
            viewHolder.checkIcon.setChecked(info.getTitleId().equals(selectedTitleId));
            viewHolder.auditText.setVisibility(info.getTitleId().equals(pendingTitleId) ? View.VISIBLE : View.GONE);
            // A new listener is attached on every bind, because recycled views would otherwise
            // keep a listener tied to a different row's info.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection changes even in select mode, before the result is set and the
                    // screen finishes.
                    selectedTitleId = info.getTitleId();
                    //选中时需要处理
                    if(selectMode){
                        //返回职称信息
                        Intent intent = new Intent();
                        // Sent under the key "titleBean", which the caller must read. RESULT_OK is
                        // set before finish so the caller receives it.
                        intent.putExtra("titleBean",info);
                        MyPositionActivity.this.setResult(RESULT_OK, intent);
                        finish();
                    }

                    notifyDataSetChanged();
                }
            });
            // A disabled layout does not fire its click listener, which is how applyTitle and
            // setItemsClickable lock the list.
            viewHolder.itemLayout.setEnabled(clickable);

            return view;
        }

        public void setItemsClickable(boolean clickable) {
            this.clickable = clickable;
            notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView typeLabel;
            LinearLayout itemLayout;
            TextView titleText;
            CheckedImageView checkIcon;
            TextView auditText;
        }

        /**
         * The constructor reads the database synchronously on the calling thread and adds all rows
         * at once with addAll.
         */
        private TitleAdapter(Context context) {
            super(context, R.layout.item_my_position);
            inflater = LayoutInflater.from(context);
            typeNames = getContext().getResources().getStringArray(R.array.doctor_title_type_array);

            List<TitleInfo> items = new ArrayList<>();
            // openOrCreateDatabase creates an empty file if yb_02.db is missing. In that case the
            // query has no doctor_title table to read.
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("yb_02.db"), null);
            Cursor cursor = database.rawQuery("select * from doctor_title order by order_id", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    TitleInfo info = new TitleInfo();
                    // Columns are read by position, so this depends on the table's column order:
                    // name at 1, id at 2 and type at 4.
                    info.setTitleName(cursor.getString(1));
                    info.setTitleId(cursor.getString(2));
                    info.setType(cursor.getInt(4));
                    items.add(info);
                }
                cursor.close();
            }
            database.close();
            addAll(items);
        }
    }
}
