/*
 * Lists conversations of one kind, chosen by the "cType" intent extra, through a CursorLoader and
 * shows a title and empty text for that kind. initData maps cType 1, 3, 5 or 6 to a provider URI
 * before starting the loader, and onCreateLoader reads that URI, so the mapping has to come first.
 * Tapping a row whose apply_type is zero or less opens a chat and passes both the screen's type
 * and the row's own type.
 */
package com.zenvator.doctor.ui.contacts;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.ui.adapter.CursorListAdapter;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.utils.LogUtils;

public class ConversationsActivity extends YibaoActivity implements AdapterView.OnItemClickListener {

    private TextView emptyView;
    private ListView listView;
    private CursorListAdapter adapter;
    /**
     * Also the value used when the intent has no "cType" extra.
     */
    private int currentType = 1;
    private Uri contentUri;

    @Override
    protected void initView() {
        emptyView = (TextView) findViewById(R.id.tv_empty);
        listView = (ListView) findViewById(R.id.list);
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void initData() {
        currentType = getIntent().getIntExtra("cType", 1);
        LogUtils.log("ConversationsActivity", "zw====== initData ====mCurrentType=" + currentType);
        switch (currentType) {
            case 1:
                contentUri = IMDBProvider.threadListUri;
                setTitleRes(R.string.msg_sz, true);
                emptyView.setText(R.string.no_sz_msg);
                break;
            case 3:
                contentUri = IMDBProvider.chatersUri;
                setTitleRes(R.string.hz_consult, true);
                emptyView.setText(R.string.no_hz_msg);
                break;
            case 5:
                contentUri = IMDBProvider.chatUri;
                setTitleRes(R.string.msg_dy, true);
                emptyView.setText(R.string.no_dy_msg);
                break;
            case 6:
                contentUri = IMDBProvider.sessionUri;
                setTitleRes(R.string.msg_jz, true);
                emptyView.setText(R.string.no_jz_msg);
                break;
            // Any other value leaves contentUri null and keeps the layout's own title and empty
            // text.
            default:
                break;
        }
        // The adapter gets currentType even when it matched none of the four cases.
        adapter = new CursorListAdapter(this, currentType);
        listView.setAdapter(adapter);
        ConversationLoaderCallbacks messageLoaderCallbacks = new ConversationLoaderCallbacks();
        getLoaderManager().initLoader(0, null, messageLoaderCallbacks);
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition resolves the position against the list's full adapter, so no header
        // offset is needed.
        Cursor cursor = (Cursor) listView.getItemAtPosition(position);
        openConversation(cursor);
    }

    public void openConversation(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            LogUtils.log("ConversationsActivity", "zw====== cursor is closed");
            return;
        }
        // apply_type and type are stored as text and parsed, so a non-numeric value throws
        // NumberFormatException; rows with apply_type above zero are ignored.
        int applyType = Integer.parseInt(cursor.getString(cursor.getColumnIndex("apply_type")));
        if (applyType <= 0) {
            int cType = Integer.parseInt(cursor.getString(cursor.getColumnIndex("type")));
            openChat(cursor.getString(cursor.getColumnIndex("customer_id")),
                    cursor.getString(cursor.getColumnIndex("im_id")),
                    cursor.getString(cursor.getColumnIndex("name")), currentType, cType);
        }
    }

    /**
     * The raw LoaderCallbacks type is why onLoadFinished takes an Object and casts it.
     */
    private class ConversationLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        @Override
        public void onLoadFinished(Loader loader, Object data) {
            updateCursor(loader, (Cursor) data);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Null projection, selection, arguments and sort order request every column of every
            // row in the provider's default order.
            return new CursorLoader(ConversationsActivity.this, contentUri, null, null, null, null);
        }

        public void updateCursor(Loader<Cursor> loader, Cursor cursor) {
            adapter.swapCursor(cursor);
        }

        @Override
        public void onLoaderReset(Loader loader) {
            // Drops the cursor when the loader resets, so the adapter no longer holds stale data.
            adapter.swapCursor(null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }
}
