/*
 * Lists messages of business type 7 in pages of 20, read from the local MessageManager store, with
 * pull-to-refresh, load-more and updates from a push broadcast. A refresh first syncs from the
 * server with MsgListTask and then reloads page one from the store; load-more only reads the next
 * local page, using loadedCount as the offset. Each row shows a ServiceApplyInfo with health
 * record, refuse and accept actions, and a returned refusal replaces the matching row by biz id.
 * MsgBroadcast.cancel(7) is called on start, and updateReadCount for type 7 is called on stop.
 */
package com.zenvator.doctor.ui.msg.vip;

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
import com.zenvator.doctor.message.MsgListTask;
import com.zenvator.doctor.api2.PackageReplyRequest;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.message3.MessageManager;
import com.zenvator.doctor.model.ServiceApplyInfo;
import com.zenvator.doctor.ui.healthrecord.HealthRecordHomeActivity;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

public class VipMsgActivity extends BaseActivity {

    private ListView listView;
    private MsgAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private MessageManager msgManager;
    /**
     * Number of rows already read from the store. It is the offset for the next page, and 0 means
     * the next read replaces the whole list.
     */
    private int loadedCount = 0;

    /**
     * Only a refresh goes to the network; on success loadedCount is reset, so refreshList clears
     * the adapter and reloads page one. Load-more and pushes skip the request and read the local
     * store directly. showDialog is only passed on to executeWithProgress.
     */
    private void requestMsgs(boolean isRefresh, boolean showDialog) {
        if (isRefresh) {
            ApiRequest<Void> msgRequest = new MsgListTask(this, 7);
            msgRequest.setCallback(new ApiRequest.RequestCallback2<Void>() {
                @Override
                public void onSuccess(String msgId, String msg, Void result) {
                    loadedCount = 0;
                    refreshList(isRefresh);
                }

                @Override
                public void onFailure(String errorCode, String msg, int httpCode) {
                    showShortToastText(msg);
                    if (isRefresh) {
                        // A failed refresh stops the refresh indicator in its failed state, and
                        // the rows loaded before stay in the list.
                        refreshLayout.finishRefresh(false);
                    } else {
                        refreshLayout.finishLoadMore(false);
                    }
                }
            });
            msgRequest.executeWithProgress(showDialog);
        } else {
            refreshList(isRefresh);
        }
    }

    /**
     * Reads up to 20 messages starting at loadedCount and appends them. For example, with
     * loadedCount 20 and 7 rows returned, those 7 are added, load-more ends with no more data, and
     * loadedCount becomes 27.
     */
    private void refreshList(boolean isRefresh) {
        // Offset 0 means a fresh first page, so old rows are dropped before the append and are not
        // duplicated.
        if (loadedCount == 0) {
            adapter.clear();
        }
        List<MsgBean> msgBeans = msgManager.queryByBiztypePage(7, 20, loadedCount);
        adapter.addAll(msgBeans);
        // Load-more stays enabled only while at least one full page is shown; a first page of 19
        // rows turns it off.
        refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
        if (isRefresh) {
            refreshLayout.finishRefresh();
        } else {
            // A page shorter than 20 means the store has no more rows, so the footer shows that
            // there is no more data.
            if (msgBeans.size() < 20) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout.finishLoadMore();
            }
        }
        // Advanced after the append, so the next call reads the following page.
        loadedCount += msgBeans.size();
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.msg_gx, true);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.list);
        EmptyLayout emptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.msg_no_vip);
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected void initData() {
        // The manager and adapter must exist before refreshList runs below. The receiver
        // registered here is unregistered in onDestroy.
        msgManager = MessageManager.getInstance();
        adapter = new MsgAdapter(this);
        listView.setAdapter(adapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(UserConfig.getPushAction(7));
        registerReceiver(msgReceiver, filter);

        // Stored messages are shown from the store at once; the server sync then runs with a
        // progress dialog and reloads page one if it succeeds.
        refreshList(true);
        requestMsgs(true, true);
    }

    @Override
    protected void initEvents() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // 加载更多
                requestMsgs(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // 刷新
                requestMsgs(true, false);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refresh_list_divider_high;
    }

    /**
     * On each push for type 7, loadedCount 0 makes refreshList clear the list and reload the first
     * local page, without calling the server.
     */
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // MsgBroadcast.cancel(7) is only called here on Wi-Fi; on other networks the receiver
            // does not call it.
            if (NetworkUtils.isWifi(VipMsgActivity.this)) {
                MsgBroadcast.getInstance().cancel(7);
            }
            loadedCount = 0;
            requestMsgs(false, false);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results carry the "msgBean" extra set by RefuseVipMsgActivity, and
        // replaceMsg swaps that row in place.
        if (resultCode == RESULT_OK) {
            adapter.replaceMsg((MsgBean) data.getSerializableExtra("msgBean"));
        }
    }

    /**
     * Holds MsgBeans whose content object getView casts to ServiceApplyInfo without checking its
     * type.
     */
    class MsgAdapter extends ArrayAdapter<MsgBean> {
        private LayoutInflater inflater;

        /**
         * Finds the first row with the same biz id and puts the given bean at that index, so the
         * order is kept. A null bean, or no matching row, leaves the list unchanged.
         */
        final void replaceMsg(MsgBean msgBean) {
            if (msgBean == null) {
                return;
            }
            for (int i = 0; i < getCount(); i++) {
                if (msgBean.getBizId().equals(getItem(i).getBizId())) {
                    // Removing and then inserting at the same index keeps the row's position in
                    // the list.
                    remove(getItem(i));
                    insert(msgBean, i);
                    return;
                }
            }
        }

        /**
         * Holds the row's views in the row's tag, so recycled rows skip the findViewById lookups.
         */
        private class ViewHolder {
            TextView tvTime;
            View llContent;
            ImageView ivAvatar;
            TextView tvName, tvHealthRecord, tvDesc, tvResult;
            TextView tvRefuse, tvApply;
            View llViewResult, llViewTodo;
        }

        private MsgAdapter(Context context) {
            super(context, R.layout.item_handle_msg_content);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Only a newly inflated row gets the bordered background, the visible health record
            // link and the auto layout; recycled rows keep what they already have.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_handle_msg_content, parent, false);
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.llContent = convertView.findViewById(R.id.ll_content);
                viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.civ_avatar);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tvHealthRecord = (TextView) convertView.findViewById(R.id.tv_health_record);
                viewHolder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
                viewHolder.llViewResult = convertView.findViewById(R.id.ll_view_result);
                viewHolder.tvResult = (TextView) convertView.findViewById(R.id.tv_result);
                viewHolder.llViewTodo = convertView.findViewById(R.id.ll_view_todo);
                viewHolder.tvRefuse = (TextView) convertView.findViewById(R.id.tv_refuse);
                viewHolder.tvApply = (TextView) convertView.findViewById(R.id.tv_apply);

                viewHolder.llContent.setBackgroundResource(R.drawable.yb_corner_white_stroke_shape);
                viewHolder.tvHealthRecord.setVisibility(View.VISIBLE);

                convertView.setTag(viewHolder);
                AutoLayoutUtils.layoutView(convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final MsgBean msg = getItem(position);
            viewHolder.tvTime.setText(DateUtils.formatRelativeString(msg.getCreateTime(), false));

            ServiceApplyInfo patientApplyInfo = (ServiceApplyInfo) msg.getMsgContentObj();
            ImageLoader.loadImage(viewHolder.ivAvatar, patientApplyInfo.getPatientAvatar(), R.drawable.yb_default_patient);
            viewHolder.tvName.setText(patientApplyInfo.getPatientName());
            viewHolder.tvDesc.setText(patientApplyInfo.getContent());
            viewHolder.tvResult.setText(patientApplyInfo.getMsgDesc());
            // The result area shows for codes "0000001" and "0000002", and the refuse/accept area
            // only for "0101040"; any other code shows neither.
            viewHolder.llViewResult.setVisibility(("0000001".equals(msg.getMsgCode()) || "0000002".equals(msg.getMsgCode())) ? View.VISIBLE : View.GONE);
            viewHolder.llViewTodo.setVisibility("0101040".equals(msg.getMsgCode()) ? View.VISIBLE : View.GONE);

            // The listeners are set again on every bind and replace those of the recycled row, so
            // each click acts on the msg at the current position.
            viewHolder.tvHealthRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceApplyInfo patientApplyInfo = (ServiceApplyInfo) msg.getMsgContentObj();
                    Intent recordIntent = new Intent(v.getContext(), HealthRecordHomeActivity.class);
                    recordIntent.putExtra("patientId", patientApplyInfo.getPatientId());
                    startActivity(recordIntent);
                }
            });

            viewHolder.tvRefuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent refuseIntent = new Intent(v.getContext(), RefuseVipMsgActivity.class);
                    refuseIntent.putExtra("msgBean", msg);
                    // The refusal result comes back to onActivityResult with request code 0.
                    startActivityForResult(refuseIntent, 0);
                }
            });

            viewHolder.tvApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accepting sends false with no reason; on success replaceMsg is called with
                    // the same bean at its own index.
                    PackageReplyRequest replyRequest = new PackageReplyRequest(v.getContext());
                    replyRequest.replyPackage(msg, false, "");
                    replyRequest.setCallback(new ApiRequest.RequestCallback2<Void>() {
                        @Override
                        public void onSuccess(String msgId, String message, Void result) {
                            showShortToastText(message);
                            replaceMsg(msg);
                        }

                        @Override
                        public void onFailure(String errorCode, String message, int httpCode) {
                            showShortToastText(message);
                        }
                    });
                    replyRequest.executeWithProgress(true);
                }
            });
            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initData.
        unregisterReceiver(msgReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // MsgBroadcast.cancel(7) is called each time the screen starts, on any network.
        MsgBroadcast.getInstance().cancel(7);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // updateReadCount is called for type 7 with false each time the screen stops.
        msgManager.updateReadCount(7, false);
    }

}
