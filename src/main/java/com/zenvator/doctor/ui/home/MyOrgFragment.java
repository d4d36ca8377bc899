/*
 * Shows the user's organizations in a pull-to-refresh list, topped by a "my friends" header row
 * that carries a red badge with a count. initViews must run before initListeners and initData,
 * because those two use the views it finds. The header view is moved between the list's header
 * container and the EmptyLayout on each load, so it stays visible whether or not the list is
 * empty. The badge adds the pending friend-apply count to the last count pushed by
 * RecentContactManager. It is redrawn on resume, on that manager's callback and on a new-apply
 * broadcast. onDestroy removes both the callback and the broadcast receiver.
 */
package com.zenvator.doctor.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.http.request.ApiRequest;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.autolayout.widget.AutoLinearLayout;
import com.zenvator.base.BaseFragment;
import com.zenvator.doctor.adapter.OrgAdapter;
import com.zenvator.doctor.gradetreat.AllOrgRequest;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.OrgInfo;
import com.zenvator.doctor.ui.org.OrgDetailActivity;
import com.zenvator.doctor.ui.org.tieredmedical.TieredMedicalDealActivity;
import com.zenvator.nim.RecentContactManager;
import com.zenvator.nim.YbSessionListActivity;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

public class MyOrgFragment extends BaseFragment implements View.OnClickListener {

    private TextView rightText;
    private View headerView;
    private LinearLayout friendItemLayout;
    private TextView newFriendCountView;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private EmptyLayout emptyLayout;
    private AutoLinearLayout headerContainer;
    private OrgAdapter orgAdapter;
    private RecentContactManager unreadManager;
    /**
     * Last value reported by RecentContactManager, read once at setup and then replaced by each
     * onUnreadHyChanged callback.
     */
    private int baseCount;

    /**
     * show is passed to executeWithProgress: the first load uses true, while pull-to-refresh
     * passes false because the refresh header already shows progress.
     */
    private void loadOrgs(boolean show) {
        ApiRequest<List<OrgInfo>> apiRequest = new AllOrgRequest(getContext());
        apiRequest.setCallback(new ApiRequest.RequestCallback2<List<OrgInfo>>() {
            @Override
            public void onFailure(String s, String s1, int errorCode) {
                // Ends the refresh animation as failed and leaves the previous rows in place.
                refreshLayout.finishRefresh(false);
            }

            @Override
            public void onSuccess(String s, String s1, List<OrgInfo> orgList) {
                // Clear then add replaces the rows, so repeated refreshes never stack duplicates.
                orgAdapter.clear();
                orgAdapter.addAll(orgList);
                // A view can have only one parent and adding a view that already has one throws,
                // so the header is detached from both places before it is placed again.
                headerContainer.removeView(headerView);
                emptyLayout.removeExtraView(headerView);
                // With no rows the list shows emptyLayout in place of its content, so the header
                // goes there; otherwise it goes into the list's header container.
                if (orgAdapter.isEmpty()) {
                    emptyLayout.addExtraView(headerView);
                } else {
                    headerContainer.addView(headerView);
                }
                refreshLayout.finishRefresh();
            }
        });
        apiRequest.executeWithProgress(show);
    }

    @Override
    protected void initData() {
        rightText.setOnClickListener(this);
        friendItemLayout.setOnClickListener(this);
        // 刷新监听。
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadOrgs(false);
            }
        });
        // 监听listeivew 子条目 的点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                OrgInfo orgInfo = (OrgInfo) adapterView.getItemAtPosition(position);
                // Only organizations whose status is "1" open the detail screen; taps on any other
                // status do nothing.
                if ("1".equals(orgInfo.getStatus())) {
                    Intent intent = new Intent(getContext(), OrgDetailActivity.class);
                    intent.putExtra("orgId", orgInfo.getId());
                    intent.putExtra("name", orgInfo.getShortName());
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    protected void initListeners() {

        // Created here before loadOrgs, because the load callback writes into this adapter.
        orgAdapter = new OrgAdapter(getContext());
        // 给listview 设置适配器
        listView.setAdapter(orgAdapter);
        // 请求服务器
        loadOrgs(true);
        unreadManager = RecentContactManager.getInstance();
        // Seeds the count before registering, so the badge has a value before the first callback
        // arrives; true registers, and false in onDestroy removes the listener.
        baseCount = unreadManager.getUnreadHy();
        unreadManager.registerSessionListener(unreadListener, true);

        // registerReceiver
        IntentFilter intentFilter = new IntentFilter();
        // This broadcast only triggers a redraw, and refreshUnreadCount reads the apply count
        // itself.
        intentFilter.addAction("com.zenvator.doctor.gyt.push.friend.new.apply");
        getContext().registerReceiver(unreadReceiver, intentFilter);
    }

    @Override
    protected void initViews() {
        // 设置标题内容
        setTitle(R.string.my_org);
        // 设置右边的文本框（分级诊疗）
        rightText = findView(R.id.tvRight);
        rightText.setText(R.string.msg_fjzl);
        // 显示右边文本框
        rightText.setVisibility(View.VISIBLE);
        // 找到自定义刷新控件
        refreshLayout = findView(R.id.refreshLayout);
        // 找到列表
        listView = findView(R.id.list);
        // 找到空布局
        emptyLayout = findView(R.id.emptyLayout);
        // 设置listview 空布局显示的文案
        emptyLayout.setEmptyText(R.string.yb_no_data_org);
        // 交给EmptyLayout 去控制 空布局展示
        listView.setEmptyView(emptyLayout);
        // 头布局容器
        headerContainer = new AutoLinearLayout(getContext());
        // AbsListView
        headerContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // The container is added once as a non-selectable header, so taps on it raise no item
        // click and the header slot never changes; only its child is swapped.
        listView.addHeaderView(headerContainer, null, false);
        // 找到头布局 我的好友条目
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_my_org, headerContainer, false);
        friendItemLayout = headerView.findViewById(R.id.ll_friend_item);
        newFriendCountView = headerView.findViewById(R.id.tv_new_friend_count);
        // 自适应
        AutoLayoutUtils.layoutView(headerView);
        // EmptyLayout 添加头布局
        emptyLayout.addExtraView(headerView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refresh_list;
    }

    @Override
    public void onClick(View v) {
        if (v == friendItemLayout) {
            // 进入好友界面(好友列表)
            YbSessionListActivity.start(getActivity(), 4);
        } else if (v == rightText) {
            startActivity(new Intent(getContext(), TieredMedicalDealActivity.class));
        }
    }

    /**
     * 未读消息数量观察者实现
     */
    private RecentContactManager.SessionListener unreadListener = new RecentContactManager.SessionListener() {
        @Override
        public void onUnreadHyChanged(int count) {
            baseCount = count;
            refreshUnreadCount();
        }
    };

    // unRegisterReceiver
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing false undoes the registration made in initListeners, and the receiver is
        // unregistered on the same Context it was registered on.
        unreadManager.registerSessionListener(unreadListener, false);
        getContext().unregisterReceiver(unreadReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUnreadCount();
    }

    /**
     * Example: 3 pending applies plus baseCount 100 gives 103, shown as "99+"; a total of 0 hides
     * the badge.
     */
    public void refreshUnreadCount() {
        // 新好友申请数
        int count = getUserManager().getNewFriendApplyCount();
        // 和之前查询到的 数字加起来
        count += baseCount;
        // 新朋友的条目，根据数字判断条目显示
        newFriendCountView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        newFriendCountView.setText(count <= 99 ? String.valueOf(count) : "99+");
    }

    private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 消息到来时 更新 小红点的数字
            refreshUnreadCount();
        }
    };
}
