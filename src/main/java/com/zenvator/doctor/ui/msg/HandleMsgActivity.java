/*
 * Shows one business type's patient applications in two tabs: a pending list that is refilled in
 * full from the local message store, and a handled list paged twenty rows at a time. On start,
 * both tabs are filled from the store, then a server sync runs; its success reloads the pending
 * tab again. A push broadcast for the same type, and for the same organisation when one was given,
 * repeats both local reloads without calling the server. The red dot on tab 1 and the
 * handledTabShown flag record whether new handled messages have been seen; onStop and onDestroy
 * report unread state from them. Subclasses supply the business type, the title resource and the
 * accept, refuse and view-record actions that the row buttons call.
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
import androidx.viewpager.widget.ViewPager;

import app.userconfig.UserConfig;
import app.http.request.ApiRequest;
import app.util.DateUtils;
import app.util.ImageLoader;
import app.util.MsgBroadcast;
import app.util.NetworkUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.adapter.TabPagerAdapter;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.message.MsgListTask;
import com.zenvator.doctor.message3.MessageManager;
import com.zenvator.doctor.model.PatientApplyInfo;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.consult.SendMessageDialog;
import com.zenvator.widget.EmptyLayout;
import com.zenvator.widget.TabLayout;

import java.util.List;

public abstract class HandleMsgActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private SmartRefreshLayout pendingRefresh;
    private ListView pendingList;
    private ArrayAdapter<MsgBean> pendingAdapter;

    private SmartRefreshLayout handledRefresh;
    private ListView handledList;
    private ArrayAdapter<MsgBean> handledAdapter;

    private MessageManager msgRepo;
    /**
     * Counts the handled rows already read from the store, not the rows in the adapter, so rows
     * that moveToTop inserts do not shift paging; the next loadMsgs(false) starts here and a
     * refresh resets it to 0.
     */
    private int offset;
    private int bizType;
    /**
     * Organisation from the launching intent's orgId extra; when it is null or empty, pushes for
     * any organisation are accepted, and the value is passed to the store queries as is.
     */
    private String orgId;

    /**
     * Set once the user has brought the handled tab fully on screen; a push without the hasTodo
     * flag clears it again, and onDestroy marks the type read only while it is true.
     */
    private boolean handledTabShown = false;

    /**
     * Reads the next page of handled messages (second query argument true) from the store.
     * Example: a refresh returning 20 rows leaves offset 20 with load-more on; a following
     * load-more returning 7 rows appends them, ends with no more data and leaves offset 27.
     */
    private void loadMsgs(boolean refresh) {
        if (refresh) {
            offset = 0;
            handledAdapter.clear();
        }
        List<MsgBean> handledList = msgRepo.queryMessages(bizType, true, orgId, 20, offset);
        handledAdapter.addAll(handledList);
        // Load-more stays off while the tab holds less than one full page, so a first page of 12
        // rows shows no load-more footer.
        handledRefresh.setEnableLoadMore(handledAdapter.getCount() >= 20);
        if (refresh) {
            handledRefresh.finishRefresh();
        } else {
            if (handledList.size() < 20) {
                handledRefresh.finishLoadMoreWithNoMoreData();
            } else {
                handledRefresh.finishLoadMore();
            }
        }
        offset += handledList.size();
        // mark the handled tab while it has not been viewed yet and new messages arrived
        if (viewPager.getCurrentItem() == 0 && !handledTabShown) {
            // Only the page just read is checked, and only while the pending tab (index 0) is
            // showing; the first new message lights the handled tab's dot and the early return
            // stops the scan.
            for (MsgBean bean : handledList) {
                if (bean.isNew()) {
                    tabLayout.setTabRedDot(true, 1);
                    return;
                }
            }
        }
    }

    /**
     * Syncs this business type with the server through MsgListTask, then refills the pending tab
     * from the store on success; a failure shows the server's message and ends the pull-to-refresh
     * as failed. The argument only chooses whether the request shows its progress indicator: true
     * on the first load, false on pull-to-refresh.
     */
    private void syncMsgs(boolean refresh) {
        ApiRequest<Void> request = new MsgListTask(this, bizType);
        request.setCallback(new ApiRequest.RequestCallback2<Void>() {
            @Override
            public void onSuccess(String msg, String rsp, Void data) {
                reloadPending();
                pendingRefresh.finishRefresh();
            }

            @Override
            public void onFailure(String errCode, String errMsg, int rawCode) {
                showShortToastText(errMsg);
                pendingRefresh.finishRefresh(false);
            }
        });
        request.executeWithProgress(refresh);
    }

    /**
     * Pending messages (second argument false) are not paged: the whole tab is replaced, with 0
     * passed for both limit and offset, and the pending tab has no load-more.
     */
    private void reloadPending() {
        pendingAdapter.clear();
        pendingAdapter.addAll(msgRepo.queryMessages(bizType, false, orgId, 0, 0));
    }

    /**
     * Registered in initData for this business type's push action and removed in onDestroy; it
     * refills both tabs from the local store.
     */
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ignore pushes for other organisations
            if (!TextUtils.isEmpty(orgId) && !orgId.equals(intent.getStringExtra("orgId"))) {
                return;
            }
            // MsgBroadcast.cancel for this type is called here only when a network is available.
            if (NetworkUtils.isNetworkAvailable(HandleMsgActivity.this)) {
                MsgBroadcast.getInstance().cancel(bizType);
            }
            reloadPending();
            loadMsgs(true);
            // A push whose hasTodo extra is false or missing, arriving while the pending tab is
            // shown, lights the handled tab's dot and resets handledTabShown, so onDestroy will
            // not mark the type read unless the user opens that tab again.
            boolean hasTodo = intent.getBooleanExtra("hasTodo", false);
            if (!hasTodo && viewPager.getCurrentItem() == 0) {
                tabLayout.setTabRedDot(true, 1);
                handledTabShown = false;
            }
        }
    };

    /**
     * Finds the row whose bizId matches bean, first in the pending tab and then in the handled
     * tab, removes it and puts bean itself at the head of the handled tab. The first match ends
     * the search; a null bean or no match changes nothing.
     */
    protected void moveToTop(MsgBean bean) {
        if (bean == null) {
            return;
        }
        for (int i = 0; i < pendingAdapter.getCount(); i++) {
            MsgBean tempBean = pendingAdapter.getItem(i);
            if (bean.getBizId().equals(tempBean.getBizId())) {
                pendingAdapter.remove(tempBean);
                handledAdapter.insert(bean, 0);
                return;
            }
        }
        for (int i = 0; i < handledAdapter.getCount(); i++) {
            MsgBean tempBean = handledAdapter.getItem(i);
            if (bean.getBizId().equals(tempBean.getBizId())) {
                handledAdapter.remove(tempBean);
                handledAdapter.insert(bean, 0);
                return;
            }
        }
    }

    /**
     * bizType and orgId are set before the receiver is registered and before any query, since both
     * drive the push action and the store reads. The adapters are attached before reloadPending
     * and loadMsgs fill them, so cached rows show at once, and syncMsgs(true) then syncs with the
     * server behind a progress indicator.
     */
    @Override
    protected void initData() {
        msgRepo = MessageManager.getInstance();
        bizType = getBizType();
        String bizName = getUserManager().getMessageTitle(bizType);
        setTitle(bizName, true);
        orgId = getIntent().getStringExtra("orgId");

        IntentFilter filter = new IntentFilter();
        filter.addAction(UserConfig.getPushAction(bizType));
        registerReceiver(msgReceiver, filter);

        pendingAdapter = new HandleMsgAdapter(this);
        pendingList.setAdapter(pendingAdapter);
        handledAdapter = new HandleMsgAdapter(this);
        handledList.setAdapter(handledAdapter);
        reloadPending();
        loadMsgs(true);
        syncMsgs(true);
    }

    @Override
    protected void initEvents() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // With only two pages, position 1 is reported only while the handled page is fully
                // on screen; that clears its dot and records that it was seen.
                if (position == 1) {
                    tabLayout.setTabRedDot(false, position);
                    handledTabShown = true;
                }
            }
        });
        // Pull-to-refresh on the pending tab syncs with the server, without the progress
        // indicator.
        pendingRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                syncMsgs(false);
            }
        });

        // The handled tab never calls the server; both refresh and load-more page through the
        // local store.
        handledRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadMsgs(true);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMsgs(false);
            }
        });
    }

    /**
     * Selects the push action, the store queries, the title and the row labels; types 2 and 20 get
     * their own button labels in the adapter.
     */
    protected abstract int getBizType();

    /**
     * On RESULT_OK the started screen returns the affected message in the msgBean extra, and that
     * message moves to the top of the handled tab. A 0000006 message code also opens the
     * send-message dialog, and the message it sends is moved to the top in turn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            MsgBean bean = (MsgBean) data.getSerializableExtra("msgBean");
            moveToTop(bean);
            if ("0000006".equals(bean.getMsgCode())) {
                SendMessageDialog dialog = new SendMessageDialog(HandleMsgActivity.this, bean);
                dialog.setSendListener(new SendMessageDialog.OnMessageSentListener() {
                    @Override
                    public void onMessageSent(MsgBean bean) {
                        moveToTop(bean);
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Called from a pending row's accept button.
     */
    protected abstract void onAccept(MsgBean bean);

    /**
     * Called from the record button, which is made visible on every row.
     */
    protected abstract void onViewRecord(MsgBean bean);

    /**
     * Called from a pending row's refuse button.
     */
    protected abstract void onRefuse(MsgBean bean);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(msgReceiver);
        // Marks this type and organisation read only if the user saw the handled tab during this
        // visit.
        if (handledTabShown) {
            msgRepo.markReadByBiztype(bizType, orgId);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // MsgBroadcast.cancel for this type runs each time the screen becomes visible.
        MsgBroadcast.getInstance().cancel(bizType);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reports this type as still needing attention while any pending row remains or the
        // handled tab's dot is lit.
        msgRepo.updateReadCount(bizType, !pendingAdapter.isEmpty() || tabLayout.isDotVisible(1));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fixed_tablayout_and_vp;
    }

    /**
     * Both tabs inflate the same refresh-list layout with the ViewPager as parent but not
     * attached; the TabPagerAdapter then holds them.
     */
    @Override
    protected void initViews() {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        TabPagerAdapter adapter = new TabPagerAdapter();
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        LayoutInflater inflater = LayoutInflater.from(this);

        pendingRefresh = (SmartRefreshLayout) inflater.inflate(R.layout.layout_refresh_list, viewPager, false);
        pendingList = pendingRefresh.findViewById(R.id.list);
        EmptyLayout emptyLayout = pendingRefresh.findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(getString(R.string.no_data_param_apply, getString(getTitleRes())));
        pendingList.setEmptyView(emptyLayout);

        handledRefresh = (SmartRefreshLayout) inflater.inflate(R.layout.layout_refresh_list, viewPager, false);
        handledList = handledRefresh.findViewById(R.id.list);
        emptyLayout = handledRefresh.findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.handled_msg_no_data);
        handledList.setEmptyView(emptyLayout);

        // Tab order fixes the indices used by getCurrentItem and setTabRedDot: 0 is pending, 1 is
        // handled.
        adapter.addTab(getString(R.string.param_apply, getString(getTitleRes())), pendingRefresh);
        adapter.addTab(getString(R.string.yb_dealed), handledRefresh);
    }

    protected abstract int getTitleRes();

    /**
     * Draws the rows of both tabs. Each item's content object is cast to PatientApplyInfo, so
     * every message put into these adapters must carry one.
     */
    private class HandleMsgAdapter extends ArrayAdapter<MsgBean> {
        private LayoutInflater inflater;

        private HandleMsgAdapter(Context context) {
            super(context, R.layout.item_handle_msg_content);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps the state of the last item it showed, so everything that
            // differs between rows is set again on every bind below.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_handle_msg_content, parent, false);
                holder.tvTime = convertView.findViewById(R.id.tv_time);
                holder.content = convertView.findViewById(R.id.ll_content);
                holder.civAvatar = convertView.findViewById(R.id.civ_avatar);
                holder.tvName = convertView.findViewById(R.id.tv_name);
                holder.tvOrgName = convertView.findViewById(R.id.tv_org_name);
                holder.tvHealthRecord = convertView.findViewById(R.id.tv_health_record);
                holder.tvDesc = convertView.findViewById(R.id.tv_desc);
                holder.llViewResult = convertView.findViewById(R.id.ll_view_result);
                holder.tvResult = convertView.findViewById(R.id.tv_result);
                holder.llView = convertView.findViewById(R.id.ll_view_todo);
                holder.tvRefuse = convertView.findViewById(R.id.tv_refuse);
                holder.tvApply = convertView.findViewById(R.id.tv_apply);
                convertView.setTag(holder);
                AutoLayoutUtils.layoutView(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MsgBean bean = getItem(position);
            holder.tvTime.setText(DateUtils.formatRelativeString(bean.getCreateTime(), false));
            // Row taps are turned off on each bind and turned back on only for the type 2, 0000006
            // case further down.
            holder.content.setEnabled(false);
            holder.tvHealthRecord.setVisibility(View.VISIBLE);

            PatientApplyInfo applyInfo = (PatientApplyInfo) bean.getMsgContentObj();
            ImageLoader.loadImage(holder.civAvatar, applyInfo.getPatientAvatar(), R.drawable.yb_default_patient);
            holder.tvName.setText(applyInfo.getPatientName());
            holder.tvOrgName.setText(applyInfo.getPatientName());
            if (!TextUtils.isEmpty(applyInfo.getOrgShortName())) {
                holder.tvOrgName.setText(getContext().getString(R.string.yb_from_param, applyInfo.getOrgShortName()));
                holder.tvOrgName.setVisibility(View.VISIBLE);
            } else {
                holder.tvOrgName.setVisibility(View.GONE);
            }
            holder.tvDesc.setText(getContext().getString(R.string.param_param_apply_dec,
                    applyInfo.getPatientName(), getUserManager().getMessageTitle(getBizType())));
            // Only types 2 and 20 relabel the record, refuse and accept buttons; other types keep
            // the labels from the item layout.
            switch (getBizType()) {
                case 2:
                    holder.tvHealthRecord.setText(R.string.yb_health_record);
                    holder.tvRefuse.setText(R.string.yb_refuse);
                    holder.tvApply.setText(R.string.yb_accpet);
                    break;
                case 20: {
                    holder.tvHealthRecord.setText(R.string.look_report_read);
                    holder.tvRefuse.setText(R.string.apply_report_read_refuse);
                    holder.tvApply.setText(R.string.apply_report_read_accpet);
                }
                break;
            }
            holder.tvHealthRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewRecord(bean);
                }
            });
            // pending applications show accept/refuse buttons, handled ones show the result
            if ("0000000".equals(bean.getMsgCode())) {
                holder.llViewResult.setVisibility(View.GONE);
                holder.llView.setVisibility(View.VISIBLE);
                holder.tvRefuse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRefuse(bean);
                    }
                });
                holder.tvApply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAccept(bean);
                    }
                });
            } else {
                holder.llViewResult.setVisibility(View.VISIBLE);
                holder.llView.setVisibility(View.GONE);
                // A 0000001 code adds the refusal reason on a new line under the message
                // description.
                StringBuilder builder = new StringBuilder(bean.getMsgDesc());
                if ("0000001".equals(bean.getMsgCode())) {
                    builder.append("\n");
                    builder.append(getContext().getString(R.string.yb_refuse_reason_colon_param, applyInfo.getRefuse()));
                }
                holder.tvResult.setText(builder);
                // Only type 2 with code 0000006 makes the row tappable; the tap opens the same
                // send-message dialog as onActivityResult. Other rows may keep an older listener,
                // but the content view stays disabled from the reset above.
                if (getBizType() == 2 && "0000006".equals(bean.getMsgCode())) {
                    holder.content.setEnabled(true);
                    holder.content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SendMessageDialog dialog = new SendMessageDialog(v.getContext(), bean);
                            dialog.setSendListener(new SendMessageDialog.OnMessageSentListener() {
                                @Override
                                public void onMessageSent(MsgBean bean) {
                                    moveToTop(bean);
                                }
                            });
                            dialog.show();
                        }
                    });
                }
            }
            return convertView;
        }

        /**
         * Views looked up once when a row is inflated and kept in the row's tag.
         */
        private class ViewHolder {
            TextView tvTime;
            View content;
            ImageView civAvatar;
            TextView tvName;
            TextView tvOrgName;
            TextView tvHealthRecord;
            TextView tvDesc;
            View llViewResult;
            TextView tvResult;
            View llView;
            TextView tvRefuse;
            TextView tvApply;
        }
    }
}
