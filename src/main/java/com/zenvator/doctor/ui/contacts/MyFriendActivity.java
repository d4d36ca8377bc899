/*
 * Shows the user's friends, read from a local content provider by a CursorLoader into a cursor
 * adapter, while SyncFriendsListTask fetches the list from the server when the screen starts. A
 * "new friend" header row shows the pending-apply count kept by the user manager and opens
 * MyNewFriendActivity. The count is refreshed on onStart and whenever the new-apply broadcast
 * arrives. The header view moves between the list's header container and the empty layout,
 * depending on whether the list is empty, so it stays visible either way.
 */
package com.zenvator.doctor.ui.contacts;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import app.userconfig.UserConfig;
import app.util.ImageLoader;
import app.util.Logger;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.autolayout.widget.AutoLinearLayout;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api3.SyncFriendsListTask;
import com.zenvator.doctor.db.DBProvider;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DoctorProfile;
import com.zenvator.widget.EmptyLayout;

/**
 * 我的好友
 **/
public class MyFriendActivity extends BaseActivity {

    private ListView listView;
    private FriendListAdapter adapter;
    private EmptyLayout emptyLayout;
    /**
     * Added once as a list header; headerView is put into it or taken out of it, while the
     * container itself stays in the list.
     */
    private AutoLinearLayout headerContainer;

    private View headerView;
    private LinearLayout newFriendItem;

    private TextView newFriendCount;

    @Override
    protected void initData() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenvator.doctor.gyt.push.friend.new.apply");
        // Registered here and unregistered in onDestroy; the two calls must stay paired, or the
        // receiver leaks or unregistering throws.
        registerReceiver(newFriendReceiver, intentFilter);

        adapter = new FriendListAdapter(MyFriendActivity.this);
        listView.setAdapter(adapter);
        FriendLoaderCallbacks callbacks = new FriendLoaderCallbacks();
        // Loader id 0 is the only loader here; its callbacks feed every cursor into the adapter.
        getLoaderManager().initLoader(0, null, callbacks);
        SyncFriendsListTask task = new SyncFriendsListTask(MyFriendActivity.this);
        task.executeWithProgress(true);
    }

    @Override
    protected void initEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header row was added as not selectable, and the ListView's own lookup skips
                // it, so position maps to a friend row.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                if (cursor != null && !cursor.isClosed()) {
                    // Only name, id and IM id are copied from the row into the profile that
                    // DoctorInfoActivity receives.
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
        newFriendItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), MyNewFriendActivity.class);
                startActivity(intent);
            }
        });
    }

    private BroadcastReceiver newFriendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshNewFriendCount();
        }
    };

    /**
     * 刷新好友申请数量
     */
    private void refreshNewFriendCount() {
        int count = getUserManager().getNewFriendApplyCount();
        Logger.d("MyFriendActivity", "zw====newFriendCount=" + count);
        // Zero hides the badge, and any count over 99 is capped in the text, e.g. 150 shows "99+"
        // and 7 shows "7".
        newFriendCount.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        newFriendCount.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(newFriendReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to this screen, so the badge picks up the count that
        // MyNewFriendActivity clears in its own onStart.
        refreshNewFriendCount();
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.my_friend, true);
        listView = findViewById(R.id.list);
        emptyLayout = findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.friend_no_data);
        listView.setEmptyView(emptyLayout);
        headerContainer = new AutoLinearLayout(this);
        headerContainer.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // Passing false makes the header not selectable, so taps on it reach newFriendItem's
        // listener and not onItemClick.
        listView.addHeaderView(headerContainer, null, false);

        // The container is passed only for layout params; false keeps the view unattached so it
        // can be placed in either parent.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_friend, headerContainer, false);
        newFriendItem = headerView.findViewById(R.id.ll_friend_item);
        ImageView icon = headerView.findViewById(R.id.iv_friend_list);
        icon.setImageResource(R.drawable.friend_new_icon);
        TextView text = headerView.findViewById(R.id.tv_friend_list_content);
        text.setText(R.string.new_friend);
        newFriendCount = headerView.findViewById(R.id.tv_new_friend_count);
        AutoLayoutUtils.layoutView(headerView);

        // The list starts empty, so the header first lives in the empty layout until
        // onLoadFinished moves it.
        emptyLayout.addExtraView(headerView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    private class FriendLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = new CursorLoader(MyFriendActivity.this, DBProvider.FRIEND_LIST_URI,
                    null, null, null, null);
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // changeCursor closes the previous cursor and, through the override, also recomputes
            // the column indexes.
            adapter.changeCursor(data);
            // A view can have only one parent, so it is removed from both places before being
            // added to exactly one; adding it twice would throw.
            headerContainer.removeView(headerView);
            emptyLayout.removeExtraView(headerView);
            if (adapter.isEmpty()) {
                emptyLayout.addExtraView(headerView);
            } else {
                headerContainer.addView(headerView);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Clearing the cursor drops the rows; updateColumnIndexes ignores null, so the old
            // indexes stay until the next cursor.
            adapter.changeCursor(null);
        }
    }

    /**
     * 好友列表
     */
    private static class FriendListAdapter extends SimpleCursorAdapter {
        private UserConfig imHelper;
        private int imgIndex;
        private int customerIdIndex;
        private int nameIndex;
        private int typeIndex;

        private FriendListAdapter(Context context) {
            // The adapter starts with no cursor. bindView is overridden without calling super, so
            // these from/to arrays do not drive the binding.
            super(context, R.layout.item_friend, null,
                    new String[]{"img", "name"},
                    new int[]{0, R.id.tv_friend_name}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            imHelper = UserConfig.getInstance();
        }

        @Override
        public void changeCursor(Cursor cursor) {
            super.changeCursor(cursor);
            // Indexes are cached per cursor so bindView does not look up column names for every
            // row.
            updateColumnIndexes(cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = super.newView(context, cursor, parent);
            ItemHolder holder = new ItemHolder();
            holder.icon = view.findViewById(R.id.img_friend_icon);
            holder.nameText = view.findViewById(R.id.tv_friend_name);
            view.setTag(holder);
            // The auto-layout pass runs once per created row; recycled rows only go through
            // bindView.
            AutoLayoutUtils.layoutView(view);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ItemHolder holder = (ItemHolder) view.getTag();
            String userId = cursor.getString(customerIdIndex);
            // The "type" column is parsed as an int; 0 picks the patient placeholder and any other
            // value the doctor one. A null or non-numeric value makes parseInt throw.
            int clientType = Integer.parseInt(cursor.getString(typeIndex));
            String img = cursor.getString(imgIndex);
            int defaultResId = clientType == 0 ? R.drawable.yb_default_patient : R.drawable.yb_default_doctor;
            // The avatar URL is built from the user id, client type and stored image value; the
            // placeholder shows until it loads.
            String url = imHelper.getDownloadUrl(userId, clientType, img);
            ImageLoader.displayImage(holder.icon, url, defaultResId);
            holder.nameText.setText(cursor.getString(nameIndex));
        }

        private void updateColumnIndexes(Cursor cursor) {
            if (cursor == null) {
                return;
            }
            this.imgIndex = cursor.getColumnIndex("img");
            this.customerIdIndex = cursor.getColumnIndex("customer_id");
            this.nameIndex = cursor.getColumnIndex("name");
            this.typeIndex = cursor.getColumnIndex("type");
        }

        private class ItemHolder {
            ImageView icon;
            TextView nameText;
        }
    }
}
