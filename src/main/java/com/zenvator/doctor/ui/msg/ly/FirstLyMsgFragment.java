/*
 * Shows the leave messages of business type 5 that are stored locally, and refreshes them from the
 * server and from push broadcasts. loadData runs LeaveMessageFirstLevelTask, and on success the
 * list is rebuilt from MessageManager's stored messages rather than from the response, whose
 * result type is Void. The broadcast receiver is registered in initListeners and removed in
 * onDestroy. A push that arrives while the fragment is not resumed only sets pendingReload, which
 * onResume then consumes. Tapping a row clears its new flag and opens SecondLyMsgActivity, and a
 * RESULT_OK reply from that screen moves the returned message to the top.
 */
package com.zenvator.doctor.ui.msg.ly;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import app.http.request.ApiRequest;

import app.userconfig.UserConfig;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zenvator.base.BaseFragment;
import com.zenvator.doctor.api2.LeaveMessageFirstLevelTask;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.message3.MessageManager;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.msg.adapter.MsgListAdapter2;
import com.zenvator.widget.EmptyLayout;

public class FirstLyMsgFragment extends BaseFragment {

    private ListView listView;
    private MsgListAdapter2 adapter;
    private SmartRefreshLayout refreshLayout;
    private MessageManager msgDao;
    private EmptyLayout emptyLayout;
    /**
     * Set when a push arrives while the fragment is not resumed. onResume reloads once and clears
     * it, so several pushes in that time cause only one reload.
     */
    private boolean pendingReload;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter is rebuilt only while the fragment is visible and resumed; otherwise the
            // reload is deferred to onResume.
            if (isResumed()) {
                refreshList();
            } else {
                pendingReload = true;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.layout_refresh_list;
    }

    /**
     * hasProgress is true for the first load and for a retry from the empty view, and false when a
     * pull-to-refresh starts the request.
     */
    private void loadData(boolean hasProgress) {
        ApiRequest<Void> leaveApi = new LeaveMessageFirstLevelTask(getContext());
        leaveApi.setCallback(new ApiRequest.RequestCallback2<Void>() {

            @Override
            public void onFailure(String action, String errMsg, int errCode) {
                // Marks the pull as failed; the list keeps whatever was last read from the local
                // store.
                refreshLayout.finishRefresh(false);
            }

            @Override
            public void onSuccess(String action, String outMsg, Void result) {
                // The result carries no data, so the list is re-read from the store after the
                // request and before the refresh animation ends.
                refreshList();
                refreshLayout.finishRefresh();
            }
        });
        leaveApi.setOnPostRequestListener(new ApiRequest.PostRequestListener() {
            @Override
            public void onCancel() {
                // invalidate only requests a redraw of the empty view when the post-request
                // listener fires.
                emptyLayout.invalidate();
            }
        });
        leaveApi.executeWithProgress(hasProgress);
    }

    /**
     * Clears and then refills, so the adapter holds exactly what queryByBiztype(5) returns. The 5
     * matches the push action registered in initListeners.
     */
    private void refreshList() {
        adapter.clear();
        adapter.addAll(msgDao.queryByBiztype(5));
    }

    @Override
    protected void initViews() {
        refreshLayout = (SmartRefreshLayout) findView(R.id.refreshLayout);
        listView = refreshLayout.findViewById(R.id.list);
        emptyLayout = refreshLayout.findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.msg_no_ly);
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected void initData() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The cast relies on MsgListAdapter2 holding MsgBean items.
                MsgBean msgBean = (MsgBean) adapterView.getItemAtPosition(position);
                // Only unread rows are written back. notifyDataSetChanged redraws the row once its
                // flag is cleared.
                if (msgBean.isNew()) {
                    msgBean.setNew(false);
                    msgDao.updateMessage(msgBean);
                    adapter.notifyDataSetChanged();
                }
                Intent secondIntent = new Intent(getContext(), SecondLyMsgActivity.class);
                secondIntent.putExtra("msgBean", msgBean);
                // The request code 0 is not checked; onActivityResult acts on resultCode alone.
                startActivityForResult(secondIntent, 0);
            }
        });
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(true);
            }
        });
    }

    @Override
    protected void initListeners() {
        // msgDao and adapter are created here and listView comes from initViews, so initViews must
        // run first, and refreshList and the receiver depend on this method having run.
        msgDao = MessageManager.getInstance();
        adapter = new MsgListAdapter2(getContext());
        listView.setAdapter(adapter);
        IntentFilter filter = new IntentFilter();
        filter.addAction(UserConfig.getPushAction(5));
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(receiver, filter);
        }
        // Shows the stored messages at once, before the network request started by loadData(true)
        // finishes.
        refreshList();
        loadData(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Relies on a RESULT_OK result carrying a MsgBean under "msgBean", as
            // SecondLyMsgActivity.onNewLy sets it.
            MsgBean currentMsg = (MsgBean) data.getSerializableExtra("msgBean");
            adapter.moveToTop(currentMsg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initListeners and uses the same context.
        getContext().unregisterReceiver(receiver);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingReload) {
            refreshList();
            pendingReload = false;
        }
    }
}
