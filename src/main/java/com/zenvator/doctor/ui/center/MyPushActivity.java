/*
 * Shows the user's push messages in a pull-to-refresh list that PushMessageTask fills one page at
 * a time. initViews binds the views and the empty placeholder. initData creates the adapter and
 * fetches page 1 with a progress indicator. initEvents routes pull-to-refresh and load-more back
 * into loadMessages. The adapter's item count is the shared state: with pages of 20 items, it
 * decides which page is requested next and whether load-more stays enabled.
 */
package com.zenvator.doctor.ui.center;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.http.request.ApiRequest;
import app.util.DateUtils;
import app.util.DeviceUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.PushMessage;
import com.zenvator.doctor.api.PushMessageTask;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

public class MyPushActivity extends BaseActivity {
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private PushMessageAdapter adapter;

    /**
     * Requests one page and merges it into the adapter: refresh replaces the list with page 1, and
     * load-more appends. Both callbacks end whichever gesture started the call, so the layout
     * stops its spinner on success and on failure.
     */
    private void loadMessages(final boolean refresh, boolean showProgress) {
        PushMessageTask pushMessageTask = new PushMessageTask(this);
        int page = 1;
        if (!refresh) {
            // The next page follows from how many items are already shown, at 20 per page. For
            // example, 40 items gives 1 + 40 / 20 = page 3, and 45 items also gives page 3 through
            // integer division.
            page = 1 + adapter.getCount() / 20;
        }
        pushMessageTask.setPage(page);
        pushMessageTask.setCallback(new ApiRequest.RequestCallback2<List<PushMessage>>() {
            @Override
            public void onSuccess(String resultCode, String message, List<PushMessage> data) {
                if (refresh) {
                    adapter.clear();
                }
                adapter.addAll(data);
                // Load-more stays off until at least one full page is listed, so a first page of,
                // say, 7 items never offers more.
                refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
                if (refresh) {
                    refreshLayout.finishRefresh();
                } else if (data.size() < 20) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onFailure(String resultCode, String message, int errorType) {
                showShortToastText(message);
                if (refresh) {
                    // Passing false ends the gesture as failed, and the list keeps the items it
                    // already had.
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }
        });
        pushMessageTask.executeWithProgress(showProgress);
    }

    @Override
    protected void initData() {
        adapter = new PushMessageAdapter(this);
        listView.setAdapter(adapter);
        loadMessages(true, true);
        showGuide(DeviceUtils.getArrayItem(this, R.array.guide_key, 4), R.drawable.guid_sended_message);
    }

    @Override
    protected void initEvents() {
        // onLoadMore fetches the next page and onRefresh reloads from page 1. Neither shows the
        // progress indicator.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMessages(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadMessages(true, false);
            }
        });
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.pushed_msg, true);
        refreshLayout = findViewById(R.id.refreshLayout);
        listView = findViewById(R.id.list);
        EmptyLayout emptyView = findViewById(R.id.emptyLayout);
        emptyView.setEmptyText(R.string.push_msg_no_record);
        // The list shows the empty layout, with its no-record text, whenever the adapter holds no
        // items.
        listView.setEmptyView(emptyView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refresh_list;
    }

    /**
     * Binds each PushMessage to an item_my_push row and reuses rows through a view holder stored
     * as the row's tag.
     */
    private static class PushMessageAdapter extends ArrayAdapter<PushMessage> {
        private LayoutInflater inflater;

        private PushMessageAdapter(Context context) {
            super(context, R.layout.item_my_push);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PushViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new PushViewHolder();
                convertView = inflater.inflate(R.layout.item_my_push, parent, false);
                viewHolder.timeView = convertView.findViewById(R.id.tv_push_time);
                viewHolder.nameView = convertView.findViewById(R.id.tv_push_name);
                viewHolder.contentView = convertView.findViewById(R.id.tv_push_content);
                convertView.setTag(viewHolder);
                // Scaling is applied once, when the row is inflated, and recycled rows keep it.
                AutoLayoutUtils.layoutView(convertView);
            } else {
                viewHolder = (PushViewHolder) convertView.getTag();
            }
            PushMessage pushMessage = getItem(position);
            String time = pushMessage.getTime();
            if (!TextUtils.isEmpty(time)) {
                viewHolder.timeView.setText(DateUtils.formatRelativeString(time, false));
            } else {
                // A recycled row may still hold an earlier message's time, so an empty time clears
                // the field instead of leaving the old text.
                viewHolder.timeView.setText(null);
            }
            viewHolder.nameView.setText(pushMessage.getName());
            viewHolder.contentView.setText(pushMessage.getMessage());
            return convertView;
        }

        private class PushViewHolder {
            TextView timeView;
            TextView nameView;
            TextView contentView;
        }
    }
}
