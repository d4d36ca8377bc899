/*
 * Shows the friend-message list loaded through a CursorLoader on IMDBProvider.friendMsgUri, with a
 * header that holds the new-friend entry and its unread badge. Each time the cursor changes, the
 * header moves between the list's empty view and a header container, so it stays visible whether
 * or not there are rows. The badge is reread on resume and whenever the new-apply broadcast
 * arrives; that receiver is registered in initData and unregistered in onDestroy. Tapping a row
 * whose apply_type is zero or less opens a chat, and swiping a row offers a delete that removes
 * the messages with that row's im_id.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.autolayout.AutoLayout;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.ui.adapter.CursorListAdapter;
import com.zenvator.doctor.ui.doctor.AddDoctorActivity;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.utils.LogUtils;
import com.zenvator.widget.swipemenulistview.MenuCreator;
import com.zenvator.widget.swipemenulistview.SwipeMenuItem;
import com.zenvator.widget.swipemenulistview.SwipeMenuLayout;
import com.zenvator.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class ContactsActivity extends YibaoActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView rightButton;
    private SwipeMenuListView listView;
    private CursorListAdapter adapter;
    private ViewGroup emptyView;
    private View headerView;
    private LinearLayout friendItemView;
    /**
     * Wrapper that is always the list's single header; headerView sits inside it only while the
     * adapter has rows.
     */
    private ViewGroup headerContainer;
    private TextView newFriendCountView;

    @Override
    protected void initView() {
        setTitleRes(R.string.activity_contacts_title, true);
        rightButton = (TextView) findViewById(R.id.tvRight);
        rightButton.setText(R.string.contacts_search_doctor);
        rightButton.setVisibility(View.VISIBLE);
        listView = (SwipeMenuListView) findViewById(R.id.lv_my_hy);
        // The container becomes a ListView child, so it needs AbsListView.LayoutParams rather than
        // the LinearLayout kind.
        headerContainer = new LinearLayout(this);
        AbsListView.LayoutParams headerAttr = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerContainer.setLayoutParams(headerAttr);

        // Passing listView as the parent with attachToRoot false lets the layout's own size
        // attributes resolve without attaching the view anywhere yet.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_friend, listView, false);
        friendItemView = (LinearLayout) headerView.findViewById(R.id.ll_friend_item);
        newFriendCountView = (TextView) headerView.findViewById(R.id.tv_new_friend_count);
        AutoLayout.adapt(headerView);

        emptyView = (ViewGroup) findViewById(R.id.ll_empty);

        // Before the first load the adapter has no cursor and the empty view is what shows, so the
        // header starts there.
        emptyView.addView(headerView, 0);
        listView.setEmptyView(emptyView);
        // Adding the header as not selectable keeps it from acting as a list item, but it still
        // shifts adapter positions by one.
        listView.addHeaderView(headerContainer, null, false);
    }

    @Override
    protected void initData() {
        IntentFilter newApplyFilter = new IntentFilter();
        newApplyFilter.addAction("com.zenvator.doctor.gyt.push.friend.new.apply");
        registerReceiver(newApplyReceiver, newApplyFilter);
        // The 4 given here is the same list type that onItemClick passes to openChat.
        adapter = new CursorListAdapter(this, 4);
        listView.setAdapter(adapter);
        FriendLoaderCallbacks friendLoaderCallbacks = new FriendLoaderCallbacks();
        // Loader id 0 is the only loader here; initLoader reuses an existing loader with that id
        // instead of creating a new one.
        getLoaderManager().initLoader(0, null, friendLoaderCallbacks);
        showGuide(R.id.root, getResources().getStringArray(R.array.guide_key)[7], new int[]{R.drawable.guid_contact});
    }

    public BroadcastReceiver newApplyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zenvator.doctor.gyt.push.friend.new.apply".equals(intent.getAction())) {
                refreshNewFriendCount();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the stored count each time the screen comes back to the front, so the badge
        // matches app data even when no broadcast announced the change.
        refreshNewFriendCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData, which must have run before this, or
        // Android throws IllegalArgumentException.
        unregisterReceiver(newApplyReceiver);
    }

    @Override
    protected void initListener() {
        rightButton.setOnClickListener(this);
        friendItemView.setOnClickListener(this);

        listView.setOnItemClickListener(this);

        MenuCreator creator = new MenuCreator() {
            @Override
            public List<SwipeMenuItem> createMenuItems(int position, int viewTypes) {
                List<SwipeMenuItem> menuList = new ArrayList<>();
                SwipeMenuItem deleteItem = new SwipeMenuItem();
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(AutoLayout.dp(ContactsActivity.this, 30));
                deleteItem.setTitle(getString(R.string.yb_delete));
                deleteItem.setTitleSize(AutoLayout.scaleSize(ContactsActivity.this, 34.0F));
                deleteItem.setTitleColor(Color.WHITE);
                // This is the only menu item, and the click listener never reads its id.
                deleteItem.setId(1);
                menuList.add(deleteItem);
                return menuList;
            }
        };
        //设置创建器
        listView.setMenuCreator(creator);
        //后台的listview监听前台的滑动菜单的点击事件
        listView.setOnMenuItemClickListener(new SwipeMenuLayout.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenuItem menu) {
                // The menu position counts only data rows, while the adapter from getAdapter()
                // also includes the header, so the header count is added: the first data row at
                // position 0 becomes item 1.
                Cursor cursor = (Cursor) listView.getAdapter().getItem(position + listView.getHeaderViewsCount());
                // The cursor can already be closed if the loader swapped in a new one since the
                // row was drawn.
                if (cursor == null || cursor.isClosed()) {
                    LogUtils.log("ContactsActivity", "zw====== cursor is closed");
                    return;
                }
                String imId = cursor.getString(cursor.getColumnIndex("im_id"));
                // Deletes every row under messagesUri that has this im_id; the list changes only
                // when the loaded cursor is refreshed.
                getContentResolver().delete(IMDBProvider.messagesUri, "im_id=?", new String[]{imId});
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contacts;
    }

    @Override
    public void onClick(View view) {
        if (view == rightButton) {
            startActivity(new Intent(this, AddDoctorActivity.class));
        } else if (view == friendItemView) {
            startActivity(new Intent(this, MyFriendActivity.class));
        }
    }

    // 会话列表点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Here the position already includes the header, so unlike the swipe-menu handler no
        // offset is added.
        Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
        if (cursor == null || cursor.isClosed()) {
            LogUtils.log("ContactsActivity", "zw====== cursor is closed");
            return;
        }
        // apply_type is stored as text and parsed, so a non-numeric value throws
        // NumberFormatException; rows above zero do nothing on tap.
        int applyType = Integer.parseInt(cursor.getString(cursor.getColumnIndex("apply_type")));
        if (applyType <= 0) {
            int cType = Integer.parseInt(cursor.getString(cursor.getColumnIndex("type")));
            openChat(cursor.getString(cursor.getColumnIndex("customer_id")),
                    cursor.getString(cursor.getColumnIndex("im_id")),
                    cursor.getString(cursor.getColumnIndex("name")), 4, cType);
        }
    }

    /**
     * The raw LoaderCallbacks type is why onLoadFinished receives an Object and casts it to
     * Cursor.
     */
    private class FriendLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            updateCursor(loader, (Cursor) data);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(ContactsActivity.this, IMDBProvider.friendMsgUri, null, null, null, null);
        }

        /**
         * A View can have only one parent, so headerView is removed from both possible parents
         * before being added to one; adding it while still attached would throw
         * IllegalStateException.
         */
        public void updateCursor(Loader<Cursor> loader, Cursor cursor) {
            adapter.swapCursor(cursor);
            // 列表为空时头部放进空视图，否则放进列表头部
            emptyView.removeView(headerView);
            headerContainer.removeView(headerView);
            // An adapter with zero rows puts the header at the top of the empty view; any rows
            // move it into headerContainer above the list.
            if (adapter.isEmpty()) {
                emptyView.addView(headerView, 0);
            } else {
                headerContainer.addView(headerView);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
            // Clears the adapter's cursor when the loader's data goes away; the header is not
            // moved here.
            adapter.swapCursor(null);
        }
    }

    private void refreshNewFriendCount() {
        int newFriendCount = getAppData().getNewFriendCount();
        LogUtils.log("ContactsActivity", "zww====newFriendCount=" + newFriendCount);
        // Zero hides the badge; any other value, negative included, shows it.
        newFriendCountView.setVisibility(newFriendCount == 0 ? View.GONE : View.VISIBLE);
        // Counts up to 99 are shown as they are, and larger ones are capped: 150 shows as "99+".
        newFriendCountView.setText(newFriendCount <= 99 ? String.valueOf(newFriendCount) : "99+");
    }
}
