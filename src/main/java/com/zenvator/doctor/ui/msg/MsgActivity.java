/*
 * Lists every message of one business type, taken from the launching intent's bizType extra, paged
 * twenty rows at a time from the local message store. initData shows the cached first page at once
 * and then syncs with the server; pull-to-refresh repeats that sync, while load-more, incoming
 * pushes and some activity results only reread the store. Rows come from each message's
 * MessageCard when it has one, and subclasses can replace the adapter or handle row and avatar
 * taps.
 */
package com.zenvator.doctor.ui.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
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
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.message.MsgListTask;
import com.zenvator.doctor.message3.MessageManager;
import com.zenvator.doctor.gyt.R;
import com.zenvator.widget.EmptyLayout;
import com.zenvator.widget.MessageCard;

import java.util.List;

public class MsgActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private ArrayAdapter<MsgBean> adapter;
    private EmptyLayout emptyLayout;

    private MessageManager msgRepo;
    /**
     * Counts rows already read from the store; fillList clears the adapter whenever it is 0, so
     * setting it to 0 before a call turns that call into a full reload.
     */
    private int offset = 0;
    /**
     * -1 when the launching intent has no bizType extra.
     */
    private int bizType;

    /**
     * With refresh true, fillList runs only after a successful server sync; on failure the list
     * keeps its rows and the refresh indicator ends as failed. With refresh false there is no
     * request, and fillList reads the next page directly. showProgress only controls the request's
     * progress indicator.
     */
    private void loadData(final boolean refresh, boolean showProgress) {
        // a refresh syncs with the server first, paging reads from the local store only
        if (refresh) {
            ApiRequest<Void> request = new MsgListTask(this, bizType);
            request.setCallback(new ApiRequest.RequestCallback2<Void>() {
                @Override
                public void onSuccess(String msg, String rsp, Void data) {
                    // Resetting here makes the fill after the sync replace the list instead of
                    // appending to it.
                    offset = 0;
                    fillList(refresh);
                }

                @Override
                public void onFailure(String errCode, String errMsg, int rawCode) {
                    showShortToastText(errMsg);
                    if (refresh) {
                        refreshLayout.finishRefresh(false);
                    } else {
                        refreshLayout.finishLoadMore(false);
                    }
                }
            });
            request.executeWithProgress(showProgress);
        } else {
            fillList(refresh);
        }
    }

    /**
     * Example: with offset 40 and 20 rows returned, they are appended, offset becomes 60 and
     * load-more stays on; if only 5 rows come back, load-more ends with no more data. The refresh
     * argument only picks which indicator to finish.
     */
    private void fillList(boolean refresh) {
        if (offset == 0) {
            adapter.clear();
        }
        List<MsgBean> msgBeans = msgRepo.queryByBiztypePage(bizType, 20, offset);
        adapter.addAll(msgBeans);
        // Load-more is offered only once the adapter holds at least one full page.
        refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
        if (refresh) {
            refreshLayout.finishRefresh();
        } else {
            if (msgBeans.size() < 20) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout.finishLoadMore();
            }
        }
        offset += msgBeans.size();
    }

    /**
     * A push for this type rereads the first page from the store; it passes refresh false, so it
     * finishes the load-more state rather than the refresh indicator.
     */
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isNetworkAvailable(MsgActivity.this)) {
                MsgBroadcast.getInstance().cancel(bizType);
            }
            offset = 0;
            loadData(false, false);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only biz types 26 and 3 reload their list when a started screen returns RESULT_OK.
            if (bizType == 26 || bizType == 3) {
                offset = 0;
                loadData(false, false);
            }
        }
    }

    /**
     * Uses emptyLayout and listView from initViews. offset starts at 0, so fillList(true) replaces
     * the list with cached rows before loadData(true, true) syncs behind a progress indicator.
     */
    @Override
    protected void initData() {
        msgRepo = MessageManager.getInstance();
        bizType = getIntent().getIntExtra("bizType", -1);
        String title = getUserManager().getMessageTitle(bizType);
        setTitle(title, true);
        emptyLayout.setEmptyText(getString(R.string.msg_no_param, title));
        adapter = createAdapter();
        listView.setAdapter(adapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(UserConfig.getPushAction(bizType));
        registerReceiver(msgReceiver, filter);

        fillList(true);
        loadData(true, true);
    }

    @Override
    protected void initEvents() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh syncs with the server without the progress indicator.
                loadData(true, false);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more reads the next page from the local store only.
                loadData(false, false);
            }
        });
    }

    /** The list's rows; subclasses may draw them their own way. */
    protected ArrayAdapter<MsgBean> createAdapter() {
        return new MsgAdapter(this);
    }

    /**
     * Called when a row's content is tapped; it does nothing here and is for subclasses to
     * override.
     */
    protected void onItemClick(MsgBean bean) {
    }

    /**
     * Called when a row's avatar is tapped; it does nothing here and is for subclasses to
     * override.
     */
    protected void onAvatarClick(MsgBean bean) {
    }

    @Override
    protected void initViews() {
        refreshLayout = findViewById(R.id.refreshLayout);
        listView = findViewById(R.id.list);
        emptyLayout = findViewById(R.id.emptyLayout);
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(msgReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MsgBroadcast.getInstance().cancel(bizType);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Always reports this type with false, whatever is still listed.
        msgRepo.updateReadCount(bizType, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refresh_list_divider_high;
    }

    public class MsgAdapter extends ArrayAdapter<MsgBean> {
        private LayoutInflater inflater;

        public MsgAdapter(Context context) {
            super(context, R.layout.item_common_msg_content);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_common_msg_content, parent, false);
                holder.tvTime = convertView.findViewById(R.id.tv_time);
                holder.content = convertView.findViewById(R.id.ll_content);
                holder.civAvatar = convertView.findViewById(R.id.civ_avatar);
                holder.tvName = convertView.findViewById(R.id.tv_name);
                holder.tvDesc = convertView.findViewById(R.id.tv_desc);
                holder.llViewDetail = convertView.findViewById(R.id.ll_view_detail);
                holder.tvViewDetail = convertView.findViewById(R.id.tv_view_detail);
                convertView.setTag(holder);
                AutoLayoutUtils.layoutView(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final MsgBean bean = getItem(position);
            holder.tvTime.setText(DateUtils.formatRelativeString(bean.getCreateTime(), false));
            // Without a card, the row shows the message's own title and description, hides the
            // avatar and is always tappable. A card supplies the title, the avatar, an optional
            // description that replaces the message's own, and whether the row is tappable; a
            // getViewRes of 0 selects the yb_check_details label.
            MessageCard messageCard = (MessageCard) bean.getMsgContentObj();
            if (messageCard == null) {
                holder.tvName.setText(bean.getMsgTitle());
                holder.civAvatar.setVisibility(View.GONE);
                holder.tvDesc.setText(bean.getMsgDesc());
                holder.content.setEnabled(true);
                holder.llViewDetail.setVisibility(View.VISIBLE);
                holder.tvViewDetail.setText(R.string.yb_check_details);
            } else {
                holder.tvName.setText(messageCard.getMsgTitle());
                ImageLoader.loadImage(holder.civAvatar, messageCard.getMsgAvatar(), messageCard.getDefaultAvatar());
                holder.civAvatar.setVisibility(View.VISIBLE);
                holder.tvDesc.setText(TextUtils.isEmpty(messageCard.getContentDesc()) ? bean.getMsgDesc()
                        : messageCard.getContentDesc());
                holder.content.setEnabled(messageCard.isContentClickable());
                holder.llViewDetail.setVisibility(messageCard.isContentClickable() ? View.VISIBLE : View.GONE);
                if (messageCard.getViewRes() != 0) {
                    holder.tvViewDetail.setText(messageCard.getViewRes());
                } else {
                    holder.tvViewDetail.setText(R.string.yb_check_details);
                }
            }
            // Listeners are set on every bind, but a disabled content view delivers no clicks, so
            // rows whose card is not clickable never reach onItemClick.
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(bean);
                }
            });
            holder.civAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAvatarClick(bean);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView tvTime;
            View content;
            ImageView civAvatar;
            TextView tvName;
            TextView tvDesc;
            View llViewDetail;
            TextView tvViewDetail;
        }
    }
}
