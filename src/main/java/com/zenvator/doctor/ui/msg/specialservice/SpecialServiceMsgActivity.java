/*
 * Shows the patient messages of biz type 21 as a pull-to-refresh list, twenty rows per page, read
 * from the local MessageManager store. Only a refresh asks the server: MsgListTask syncs that type
 * and, on success, the list is rebuilt from the first local page. Loading more and push broadcasts
 * only read further from the store. pageOffset is the shared cursor between fetchData, refreshList
 * and the receiver, and a value of 0 means the adapter is emptied before the next page is added.
 * The receiver is registered in initData and removed in onDestroy.
 */
package com.zenvator.doctor.ui.msg.specialservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.userconfig.UserConfig;
import app.http.request.ApiRequest;
import app.util.DateUtils;
import app.util.ImageLoader;
import app.util.MsgBroadcast;
import app.util.NetworkUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.model.SpecialService;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.message.MsgListTask;
import com.zenvator.doctor.message3.MessageManager;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.healthrecord.HealthRecordHomeActivity;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

/**
 * 特约服务
 */
public class SpecialServiceMsgActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private ArrayAdapter<MsgBean> adapter;
    private MessageManager msgRepository;
    /**
     * Number of rows already loaded from the store; it serves as both the query offset and the
     * reset marker.
     */
    private int pageOffset = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refresh_list_divider_high;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.msg_txfw_1, true);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.list);
        EmptyLayout emptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.msg_no_txfw_1);
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected void initData() {
        msgRepository = MessageManager.getInstance();
        adapter = new SpecialServiceAdapter(this);
        listView.setAdapter(adapter);
        IntentFilter filter = new IntentFilter();
        filter.addAction(UserConfig.getPushAction(21));
        registerReceiver(refreshReceiver, filter);
        // Shows whatever is already stored at once, then fetches from the server with a progress
        // indicator and rebuilds the list when the server answers.
        refreshList(true);
        fetchData(true, true);
    }

    @Override
    protected void initEvents() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                fetchData(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                fetchData(true, false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MsgBroadcast.getInstance().cancel(21);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, not only when the screen is closed, so the read count for type 21 is
        // updated each time the screen leaves view.
        msgRepository.updateReadCount(21, false);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cancel call for type 21 is made only while the app is in the foreground, but the
            // list is reloaded either way.
            if (NetworkUtils.isAppForeground(SpecialServiceMsgActivity.this)) {
                MsgBroadcast.getInstance().cancel(21);
            }
            // Resetting the offset makes the next refreshList clear the adapter and read the first
            // page again. Passing false skips the server request and ends the load-more state
            // rather than the refresh.
            pageOffset = 0;
            fetchData(false, false);
        }
    };

    /**
     * @param isRefresh true 刷新/false 加载更多
     * @param showProgress 是否显示加载动画
     */
    private void fetchData(final boolean isRefresh, boolean showProgress) {
        if (isRefresh) {
            ApiRequest<Void> request = new MsgListTask(this, 21);
            request.setCallback(new ApiRequest.RequestCallback2<Void>() {
                @Override
                public void onFailure(String apiName, String msg, int statusCode) {
                    showShortToastText(msg);
                    if (isRefresh) {
                        refreshLayout.finishRefresh(false);
                    } else {
                        refreshLayout.finishLoadMore(false);
                    }
                }

                @Override
                public void onSuccess(String apiName, String msg, Void result) {
                    // Reset after a server sync so the list is rebuilt from the first page instead
                    // of appending to the rows already shown.
                    pageOffset = 0;
                    //update list after refresh from server
                    refreshList(isRefresh);
                }
            });
            request.executeWithProgress(showProgress);
        } else {
            refreshList(isRefresh);
        }
    }

    private void refreshList(boolean isRefresh) {
        if (pageOffset == 0) {
            //reset list if refresh
            adapter.clear();
        }
        // Reads up to 20 stored rows of type 21 starting at pageOffset. Example: at offset 0 the
        // query returns 20 rows, so the adapter holds 20, load more stays enabled and the offset
        // becomes 20. The next load returns 7, so the adapter holds 27, no-more-data is shown and
        // the offset becomes 27.
        List<MsgBean> infos = msgRepository.queryByBiztypePage(21, 20, pageOffset);
        adapter.addAll(infos);
        // Load more depends on the total shown, so a first page of fewer than 20 rows disables it.
        refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
        if (isRefresh) {
            refreshLayout.finishRefresh();
        } else {
            if (infos.size() < 20) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout.finishLoadMore();
            }
        }
        // Advanced by the rows actually returned, so an empty page leaves the offset where it was.
        pageOffset += infos.size();
    }


    private static class SpecialServiceAdapter extends ArrayAdapter<MsgBean> {

        private LayoutInflater inflater;
        private UserConfig urlBuilder;

        /**
         * Passes the row layout to ArrayAdapter, but getView inflates and binds rows itself.
         */
        private SpecialServiceAdapter(Context context) {
            super(context, R.layout.item_special_service_msg);
            inflater = LayoutInflater.from(context);
            urlBuilder = UserConfig.getInstance();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_special_service_msg, parent, false);
                holder = new ViewHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.civ_avatar);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.recordView = (TextView) convertView.findViewById(R.id.tv_health_record);
                convertView.setTag(holder);
                // Scaling is applied once, when a row is first inflated; recycled rows keep it.
                AutoLayoutUtils.layoutView(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final MsgBean msg = getItem(position);
            holder.timeView.setText(DateUtils.formatRelativeString(msg.getCreateTime(), false));
            holder.descView.setText(msg.getMsgDesc());
            SpecialService info = (SpecialService) msg.getMsgContentObj();
            holder.nameView.setText(info.getPatientName());
            // The listener is set again on every bind because rows are recycled. An old listener
            // would open the record of the patient that the view showed before.
            holder.recordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpecialService info = (SpecialService) msg.getMsgContentObj();
                    Intent intent = new Intent(view.getContext(), HealthRecordHomeActivity.class);
                    intent.putExtra("patientId", info.getPatientId());
                    view.getContext().startActivity(intent);
                }
            });
            // The avatar URL is built from the patient id, 0 and the avatar value, and the default
            // patient drawable is passed to the loader as well.
            String url = urlBuilder.getDownloadUrl(info.getPatientId(), 0, info.getPatientAvatar());
            ImageLoader.loadImage(holder.avatarView, url, R.drawable.yb_default_patient);
            return convertView;
        }

        private class ViewHolder {
            ImageView avatarView;
            TextView timeView;
            TextView nameView;
            TextView descView;
            TextView recordView;
        }

    }
}
