/*
 * Lists friend applications from a local content provider through a CursorLoader, while
 * FriendApplyListTask fetches them from the server at start and again on each new-apply broadcast.
 * Each row shows agree and ignore buttons or a result label, chosen from its apply_type and
 * apply_state columns. A button press calls handleFriendApply, which sends FriendApplyDealTask. On
 * success, or on two known error codes, it rewrites the local row by IM id, and an accepted apply
 * also sends an IM tip message. The pending-apply count that MyFriendActivity shows is cleared on
 * onStart and on each broadcast.
 */
package com.zenvator.doctor.ui.contacts;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import app.http.request.ApiRequest;
import app.userconfig.UserConfig;
import app.util.ImageLoader;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api3.FriendApplyDealTask;
import com.zenvator.doctor.api3.FriendApplyListTask;
import com.zenvator.doctor.db.DBProvider;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DoctorProfile;
import com.zenvator.nim.RecentContactManager;
import com.zenvator.widget.EmptyLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * 申请好友
 **/
public class MyNewFriendActivity extends BaseActivity {

    private ListView listView;
    private NewFriendListAdapter adapter;

    @Override
    protected void initData() {
        adapter = new NewFriendListAdapter(MyNewFriendActivity.this);
        listView.setAdapter(adapter);
        ApplyLoaderCallbacks callbacks = new ApplyLoaderCallbacks();
        getLoaderManager().initLoader(0, null, callbacks);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenvator.doctor.gyt.push.friend.new.apply");
        // Registered here and unregistered in onDestroy; the pair must stay matched.
        registerReceiver(receiver, intentFilter);

        FriendApplyListTask task = new FriendApplyListTask(MyNewFriendActivity.this);
        task.executeWithProgress(true);
    }

    @Override
    protected void initEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This list has no header, so the position maps straight to a cursor row.
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);
                if (cursor != null && !cursor.isClosed()) {
                    DoctorProfile doctor = new DoctorProfile();
                    doctor.setName(cursor.getString(cursor.getColumnIndex("name")));
                    doctor.setId(cursor.getString(cursor.getColumnIndex("customer_id")));
                    doctor.setImid(cursor.getString(cursor.getColumnIndex("im_id")));
                    Intent intent = new Intent(view.getContext(), DoctorInfoActivity.class);
                    intent.putExtra("doctor_bean", doctor);
                    startActivity(intent);
                }
            }
        });
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While this screen is open, a new apply triggers a fresh fetch and clears the count
            // at once, since the user is already looking at the list.
            FriendApplyListTask task = new FriendApplyListTask(context);
            task.executeWithProgress(true);
            getUserManager().clearNewFriendApplyCount();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getUserManager().clearNewFriendApplyCount();
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.new_friend, true);
        listView = findViewById(R.id.list);
        EmptyLayout emptyLayout = findViewById(R.id.emptyLayout);
        // The empty text here is shown without the empty layout's network check.
        emptyLayout.setCheckNetwork(false);
        emptyLayout.setEmptyText(R.string.new_friend_no_data);
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    private class ApplyLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(MyNewFriendActivity.this, DBProvider.NEW_FRIEND_LIST_URI,
                    null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Each newly loaded cursor scrolls the list back to the first row.
            listView.setSelection(0);
            adapter.changeCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            adapter.changeCursor(null);
        }
    }

    /**
     * Not static, because its row buttons call the activity's handleFriendApply.
     */
    private class NewFriendListAdapter extends SimpleCursorAdapter {
        private UserConfig imHelper;
        private int imgIndex;
        private int customerIdIndex;
        private int nameIndex;
        private int messageIndex;
        private int typeIndex;
        private int stateIndex;
        private int applyTypeIndex;

        private NewFriendListAdapter(Context context) {
            super(context, R.layout.item_new_friend, null,
                    new String[]{"img", "name"},
                    new int[]{0, R.id.tv_friend_name}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            imHelper = UserConfig.getInstance();
        }

        @Override
        public void changeCursor(Cursor cursor) {
            super.changeCursor(cursor);
            updateColumnIndexes(cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = super.newView(context, cursor, parent);
            ApplyViewHolder holder = new ApplyViewHolder();
            holder.icon = view.findViewById(R.id.img_friend_icon);
            holder.nameText = view.findViewById(R.id.tv_friend_name);
            holder.contentText = view.findViewById(R.id.tv_friend_content);
            holder.ignoreButton = view.findViewById(R.id.tv_friend_ignore);
            holder.agreeButton = view.findViewById(R.id.tv_friend_agree);
            holder.resultText = view.findViewById(R.id.tv_friend_result);
            view.setTag(holder);
            AutoLayoutUtils.layoutView(view);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ApplyViewHolder holder = (ApplyViewHolder) view.getTag();
            String userId = cursor.getString(customerIdIndex);
            String msg = cursor.getString(messageIndex);
            if (TextUtils.isEmpty(msg)) {
                holder.contentText.setText(R.string.friend_apply_tip);
            } else {
                holder.contentText.setText(msg);
            }
            int clientType = Integer.parseInt(cursor.getString(typeIndex));
            String img = cursor.getString(imgIndex);
            String url = imHelper.getDownloadUrl(userId, clientType, img);
            int defaultResId = clientType == 0 ? R.drawable.yb_default_patient : R.drawable.yb_default_doctor;
            ImageLoader.displayImage(holder.icon, url, defaultResId);
            holder.nameText.setText(cursor.getString(nameIndex));
            // apply_type is read as a long and apply_state as an int; together they decide which
            // controls the row shows.
            long type = cursor.getLong(applyTypeIndex);
            int state = cursor.getInt(stateIndex);
            // Rows are recycled, so all three views are reset before the case below is applied.
            holder.ignoreButton.setVisibility(View.GONE);
            holder.agreeButton.setVisibility(View.GONE);
            holder.resultText.setVisibility(View.VISIBLE);
            // A positive type with state 0 is a pending apply that shows both buttons. The pairs
            // (0, 1) and (-1, 2) written by markApplyAccepted and markApplyIgnored show the agreed
            // and ignored labels.
            if (type > 0 && state == 0) {
                holder.ignoreButton.setVisibility(View.VISIBLE);
                holder.agreeButton.setVisibility(View.VISIBLE);
                holder.resultText.setVisibility(View.GONE);
            } else if (type == 0 && state == 1) {
                holder.resultText.setText(R.string.yb_agreed);
            } else if (type < 0 && state == 2) {
                holder.resultText.setText(R.string.yb_ignored);
            }
            // The row position is captured at bind time; a new listener is made on each bind, so
            // it always matches the row the view now shows.
            final int position = cursor.getPosition();
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    // Both buttons share one listener; only the agree button's id counts as
                    // agreeing, so any other id ignores.
                    handleFriendApply(position, id == R.id.tv_friend_agree);
                }
            };
            holder.ignoreButton.setOnClickListener(clickListener);
            holder.agreeButton.setOnClickListener(clickListener);
        }

        private void updateColumnIndexes(Cursor cursor) {
            if (cursor == null) {
                return;
            }
            this.imgIndex = cursor.getColumnIndex("img");
            this.customerIdIndex = cursor.getColumnIndex("customer_id");
            this.nameIndex = cursor.getColumnIndex("name");
            this.messageIndex = cursor.getColumnIndex("apply_message");
            this.typeIndex = cursor.getColumnIndex("type");
            this.stateIndex = cursor.getColumnIndex("apply_state");
            this.applyTypeIndex = cursor.getColumnIndex("apply_type");
        }

        private class ApplyViewHolder {
            ImageView icon;
            TextView nameText;
            TextView contentText;
            TextView ignoreButton;
            TextView agreeButton;
            TextView resultText;
        }
    }

    /**
     * 处理好友申请
     *
     * @param position 列表条目索引
     * @param agree    是否同意申请
     */
    private void handleFriendApply(final int position, final boolean agree) {
        // Moves the adapter's own cursor to the tapped row and reads its values before the request
        // starts, so the callbacks use these copies and not the cursor.
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(position);
        int typeIndex = cursor.getColumnIndex("apply_type");
        String type = cursor.getString(typeIndex);
        int userIndex = cursor.getColumnIndex("customer_id");
        String userId = cursor.getString(userIndex);
        int imUserIndex = cursor.getColumnIndex("im_id");
        String imUserId = cursor.getString(imUserIndex);
        FriendApplyDealTask task = new FriendApplyDealTask(MyNewFriendActivity.this);
        // apply_type is read as a string here and sent as it is, with the customer id and the
        // agree choice.
        task.dealApply(type, userId, agree);
        task.setCallback(new ApiRequest.RequestCallback2<Void>() {
            @Override
            public void onSuccess(String flag, String msg, Void response) {
                if (agree) {//同意好友申请
                    showShortToast(R.string.friend_apply_success);
                    // The local row is updated before the tip message; an empty IM id skips both
                    // the update and the message.
                    markApplyAccepted(imUserId);
                    if(!TextUtils.isEmpty(imUserId)){
                        // Consult type 4 is stored for this contact and is also sent as "cType" in
                        // the message's remote extension, so the two agree.
                        RecentContactManager.getInstance().setConsultType(imUserId, 4);
                        IMMessage message = MessageBuilder.createTipMessage(imUserId, SessionTypeEnum.P2P);
                        message.setContent(getString(R.string.im_msg_agree_hy));
                        Map<String, Object> map = new HashMap<>(2);
                        map.put("notify", Boolean.TRUE);
                        map.put("cType", 4);
                        message.setRemoteExtension(map);
                        MsgService msgService = NIMClient.getService(MsgService.class);
                        msgService.sendMessage(message, false);
                    }
                } else {//忽略好友申请
                    showShortToast(R.string.friend_ignore_success);
                    markApplyIgnored(imUserId);
                }
            }

            @Override
            public void onFailure(String flag, String msg, int errorCode) {
                showShortToastText(msg);
                // Code 2002 marks the row accepted and 2009 marks it ignored, just as a success
                // would; any other code leaves the row pending.
                if (errorCode == 2002) {
                    markApplyAccepted(imUserId);
                } else if (errorCode == 2009) {
                    markApplyIgnored(imUserId);
                }
            }
        });
        task.executeWithProgress(true);
    }

    /**
     * 本地数据库更新好友申请记录为通过状态
     *
     * @param imUserId 添加好友的用户IM ID
     */
    private void markApplyAccepted(String imUserId) {
        // Without an IM id there is no row to match, so nothing is written.
        if (TextUtils.isEmpty(imUserId)) {
            return;
        }
        ContentValues values = new ContentValues();
        // Type 0 with state 1 is the pair that bindView shows as agreed.
        values.put("apply_type", 0);
        values.put("apply_state", 1);
        // Every row with this IM id is updated through CONTACT_URI.
        String where = "im_id =?";
        String[] args = new String[]{imUserId};
        getContentResolver().update(DBProvider.CONTACT_URI, values, where, args);
    }

    /**
     * 本地数据库更新好友申请记录为忽略状态
     *
     * @param imUserId 添加好友的用户IM ID
     */
    private void markApplyIgnored(String imUserId) {
        if (TextUtils.isEmpty(imUserId)) {
            return;
        }
        ContentValues values = new ContentValues();
        // Type -1 with state 2 is the pair that bindView shows as ignored.
        values.put("apply_type", -1);
        values.put("apply_state", 2);
        String where = "im_id =?";
        String[] args = new String[]{imUserId};
        getContentResolver().update(DBProvider.CONTACT_URI, values, where, args);
    }
}
