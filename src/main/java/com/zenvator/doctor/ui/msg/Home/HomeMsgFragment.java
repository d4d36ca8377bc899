/*
 * Shows the message categories stored by DBProvider as a swipeable list, opens the matching
 * message activity on a tap, and deletes certain categories from a swipe menu. initListeners
 * creates the adapter and starts a CursorLoader, and CursorCallbacks pushes each finished cursor
 * into that adapter. The click and swipe handlers set in initData read the tapped row's columns
 * back through that same cursor. Deleting removes the rows from the provider and from the shared
 * MessageManager. initViews must find listView before initListeners and initData use it.
 */
package com.zenvator.doctor.ui.msg.Home;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseFragment;
import com.zenvator.doctor.message3.MessageManager;
import com.zenvator.doctor.db.DBProvider;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.msg.bookmz.FirstBookMzMsgActivity;
import com.zenvator.doctor.ui.msg.bookreg.BookRegMsgActivity;
import com.zenvator.doctor.ui.msg.hz.HzMsgActivity;
import com.zenvator.doctor.ui.msg.notice.NoticeMsgActivity;
import com.zenvator.doctor.ui.msg.reportread.ReportReadMsgActivity;
import com.zenvator.doctor.ui.msg.specialservice.SpecialServiceMsgActivity;
import com.zenvator.doctor.ui.msg.system.SystemMsgActivity;
import com.zenvator.doctor.ui.msg.sz.SzMsgActivity;
import com.zenvator.doctor.ui.msg.tieredmedical.TieredMedicalMsgActivity;
import com.zenvator.doctor.ui.msg.vip.VipMsgActivity;
import com.zenvator.doctor.ui.msg.zz.ZzMsgActivity;
import com.zenvator.widget.swipemenulistview.MenuCreator;
import com.zenvator.widget.swipemenulistview.SwipeMenuItem;
import com.zenvator.widget.swipemenulistview.SwipeMenuLayout;
import com.zenvator.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息主界面
 */
public class HomeMsgFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Every item of this list is a cursor row, so handlers cast items to Cursor and read columns
     * by name.
     */
    private SwipeMenuListView listView;

    /**
     * Holds whichever cursor the loader delivered last, swapped in through changeCursor.
     */
    private HomeMsgAdapter adapter;

    /**
     * Shared MessageManager instance; the swipe-delete handler mirrors each provider delete into
     * it.
     */
    private MessageManager msgHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_msg;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.yb_msg);
        listView = (SwipeMenuListView) findView(R.id.lv_msg);
    }

    @Override
    protected void initListeners() {
        // Fetched here so that it is set before the delete handler registered in initData can run.
        msgHelper = MessageManager.getInstance();

        // 加载本地数据
        adapter = new HomeMsgAdapter(getContext());
        // 给listView设置适配器
        listView.setAdapter(adapter);

        CursorCallbacks cursorCallbacks = new CursorCallbacks();
        // Loader id 0 with no arguments; if a loader with id 0 already exists, LoaderManager
        // reuses it and re-delivers its data to onLoadFinished instead of querying again.
        getLoaderManager().initLoader(0, null, cursorCallbacks);
    }

    @Override
    protected void initData() {
        listView.setOnItemClickListener(this);
        // Builds the swipe menu for each row from that row's business type; an empty list means
        // the row gets no menu items.
        MenuCreator creator = new MenuCreator() {
            @Override
            public List<SwipeMenuItem> createMenuItems(int position, int viewType) {
                List<SwipeMenuItem> groups = new ArrayList<>();
                // Reads the row at the given position through the adapter's cursor, so the check
                // below uses current data.
                Cursor  cursor = (Cursor) adapter.getItem(position);
                int bizType = cursor.getInt(cursor.getColumnIndex("msg_biz_type"));
                // Only types 25, 21, 22 and 26 get a delete item; for example, bizType 2 returns
                // an empty list.
                if((bizType == 25 ||bizType == 21 ||bizType == 22 ||bizType == 26))
                {
                    SwipeMenuItem deleteItem = new SwipeMenuItem();
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                    // The width and title size are design values scaled to the screen by
                    // AutoLayoutUtils.
                    deleteItem.setWidth(AutoLayoutUtils.scaleHeight(getContext(), 30));
                    deleteItem.setTitle(getString(R.string.yb_delete));
                    deleteItem.setTitleSize(AutoLayoutUtils.scaleFloat(getContext(), 34.0F));
                    deleteItem.setTitleColor(Color.WHITE);
                    // This is the only item ever added, so the click handler below acts without
                    // checking the id.
                    deleteItem.setId(1);
                    groups.add(deleteItem);
                }
                return groups;
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuLayout.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenuItem menuItem) {
                Cursor holder = (Cursor) listView.getItemAtPosition(position);
                int bizType = holder.getInt(holder.getColumnIndex("msg_biz_type"));
                // The delete is keyed by business type, so every row sharing that type goes, not
                // only the swiped row.
                getContext().getContentResolver().delete(DBProvider.HOME_MESSAGE_URI, "msg_biz_type=?", new String[]{"" + bizType});
                msgHelper.deleteByBiztype(bizType);
            }
        });
    }



    /**
     * Reads the row's columns, resets its unread count, then routes to an activity chosen by
     * business type.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor holder = (Cursor) listView.getItemAtPosition(position);
        //说话人iD
        String talkId = holder.getString(holder.getColumnIndex("customer_id"));
        //会话ID
        String msgID = holder.getString(holder.getColumnIndex("im_id"));
        //名称
        String title = holder.getString(holder.getColumnIndex("msg_title"));
        //类型
        int bizType = holder.getInt(holder.getColumnIndex("msg_biz_type"));
        //类型2和20以外的消息
        if (bizType != 2
                && bizType != 20) {
            //更新当前界面未读消息数量为0
            ContentValues values = new ContentValues();
            values.put("readcount", 0);
            // Sets readcount to 0 on all rows of this type; types 2 and 20 skip this step and keep
            // their count.
            getContext().getContentResolver().update(DBProvider.HOME_MESSAGE_URI, values, " msg_biz_type =?", new String[]{"" + bizType});
        }
        Intent intent = new Intent();
        // The target activity receives the type under the "bizType" extra.
        intent.putExtra("bizType", bizType);
        // Maps each known type to one activity; for example, 26 opens TieredMedicalMsgActivity and
        // 22 opens BookRegMsgActivity.
        switch (bizType) {
            case 4:
            {
                intent.setClass(getContext(), FirstBookMzMsgActivity.class);
            }
            break;
            case 26:
            {
                intent.setClass(getContext(), TieredMedicalMsgActivity.class);
            }
            break;
            case 8: {
                intent.setClass(getContext(), SystemMsgActivity.class);
            }
            break;
            case 25: {
                // 公告通知
                intent.setClass(getContext(), NoticeMsgActivity.class);
            }
            break;
            case 7:
                intent.setClass(getContext(), VipMsgActivity.class);
                break;
            case 1: {
                // 转诊消息
                intent.setClass(getContext(), ZzMsgActivity.class);
            }
            break;
            case 3:{
                intent.setClass(getContext(), HzMsgActivity.class);
            }
            break;
            case 20:
                intent.setClass(getContext(), ReportReadMsgActivity.class);
                break;
            case 2: {
                // 随诊提醒
                intent.setClass(getContext(), SzMsgActivity.class);
            }
            break;
            case 22:
                intent.setClass(getContext(), BookRegMsgActivity.class);
                break;
            case 21:
                intent.setClass(getContext(), SpecialServiceMsgActivity.class);
                break;
            default:
                // An unlisted type returns without starting anything, though its readcount reset
                // above has already been written.
                return;
        }
        startActivity(intent);
    }

    /**
     * Connects loader results to the adapter for the lifetime of loader 0.
     */
    private class CursorCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Passes no projection, selection or sort order, so it gets every column in the
            // provider's default order.
            return new CursorLoader(getContext(), DBProvider.HOME_MSG_LIST_URI, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (adapter != null) {
                // The null check covers a callback that arrives before initListeners has built the
                // adapter.
                adapter.changeCursor(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            if (adapter != null) {
                // Detaches the loader's cursor from the adapter when the loader releases its data.
                adapter.changeCursor(null);
            }
        }
    }
}
