/*
 * Shows the outpatient appointment messages of one patient. Rows are read in pages of 20 from the
 * local LitePal MzBean table, filtered by the logged-in user id and the patient id. initData takes
 * the MsgBean from the launching intent, derives the patient from its content, registers a
 * receiver for push type 4, shows the local rows and then asks the server to sync. After every
 * page load the newest row is written back into the MsgBean, saved through MessageManager and set
 * as the activity result. The accept and refuse buttons lead to child screens whose results update
 * the row.
 */
package com.zenvator.doctor.ui.msg.bookmz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;

import app.userconfig.UserConfig;
import app.http.request.ApiRequest;
import app.util.MsgBroadcast;
import app.util.NetworkUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api2.FaceDiagnoseAcceptTask;
import com.zenvator.doctor.api2.FaceDiagnoseMsgTask;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.bean.db.MzBean;
import com.zenvator.doctor.message3.MessageManager;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.msg.adapter.BookMzMsgAdapter;
import com.zenvator.widget.EmptyLayout;
import com.zenvator.widget.ItemClickListener;

import java.util.List;

import org.litepal.LitePal;

/**
 * 单个患者的预约门诊消息列表
 */

public class SecondBookMzMsgActivity extends BaseActivity {
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private BookMzMsgAdapter adapter;
    /**
     * Count of local rows already shown, used as the query offset; when it is 0 the next load
     * clears the adapter and starts again from the newest row.
     */
    private int pageOffset;
    /**
     * Set in initData before the receiver is registered, so onReceive can call equals on it.
     */
    private String patientId;
    /**
     * Message summary for this patient; it is replaced by pushes and child results, passed to
     * child screens and returned to the caller.
     */
    private MsgBean msgBean;
    private MessageManager messageManager;

    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String pId = intent.getStringExtra("patientId");
            //如果是同一个人有新的预约消息，则直接刷新
            if (patientId.equals(pId)) {
                if (NetworkUtils.isNetworkAvailable(SecondBookMzMsgActivity.this)) {
                    // 4 is the same push type used for the receiver's action in initData.
                    MsgBroadcast.getInstance().cancel(4);
                }
                msgBean = (MsgBean) intent.getSerializableExtra("msgBean");
                // Resetting the offset makes requestData(false, false) reread the first local page
                // without a server call, so the list starts again from the newest row.
                pageOffset = 0;
                requestData(false, false);
            }
        }
    };

    @Override
    protected void initViews() {
        refreshLayout = findViewById(R.id.refreshLayout);
        listView = findViewById(R.id.list);
        EmptyLayout emptyLayout = findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.msg_no_mz_reacord);
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected void initEvents() {
        // Pull-to-refresh syncs with the server; load-more only reads the next local page. The
        // sync callback carries no data, so the list is always reread from the local table.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                requestData(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                requestData(true, false);
            }
        });
    }

    @Override
    protected void initData() {
        messageManager = MessageManager.getInstance();
        // The launching intent must carry a MsgBean whose content object is an MzBean; the title
        // and patientId come from it.
        msgBean = (MsgBean) getIntent().getSerializableExtra("msgBean");
        MzBean mzBean = (MzBean) msgBean.getMsgContentObj();
        setTitle(mzBean.getPatientName(), true);
        patientId = mzBean.getPatientId();
        adapter = new BookMzMsgAdapter(this, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter passes the clicked child view, so its id tells the accept button
                // from the refuse button.
                final MzBean mzBean = adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.tv_apply:
                        FaceDiagnoseAcceptTask task = new FaceDiagnoseAcceptTask(view.getContext());
                        task.acceptFaceDiagnose(msgBean, mzBean);
                        task.setCallback(new ApiRequest.RequestCallback2<Void>() {
                            @Override
                            public void onFailure(String errCode, String errMsg, int resultCode) {
                                showShortToastText(errMsg);
                                // For result codes 2008 and 2009 the screen closes at once,
                                // returning msgBean and the clicked row as RESULT_OK; other
                                // failures only show the toast.
                                if (resultCode == 2008 || resultCode == 2009) {
                                    Intent intent = new Intent();
                                    intent.putExtra("msgBean", msgBean);
                                    intent.putExtra("mzBean", mzBean);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }

                            @Override
                            public void onSuccess(String code, String msg, Void o) {
                                Intent intent = new Intent(SecondBookMzMsgActivity.this, AddBookMzActivity.class);
                                intent.putExtra("msgBean", msgBean);
                                intent.putExtra("mzBean", mzBean);
                                startActivityForResult(intent, 0);
                            }
                        });
                        task.executeWithProgress(true);
                        break;
                    case R.id.tv_refuse:
                        // Refusing makes no server call here; RefuseBookMzActivity gets both
                        // beans.
                        Intent intent = new Intent(SecondBookMzMsgActivity.this, RefuseBookMzActivity.class);
                        intent.putExtra("msgBean", msgBean);
                        intent.putExtra("mzBean", mzBean);
                        startActivityForResult(intent, 0);
                        break;
                }
            }
        });
        listView.setAdapter(adapter);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UserConfig.getPushAction(4));
        // Registered here and unregistered in onDestroy.
        SecondBookMzMsgActivity.this.registerReceiver(msgReceiver, intentFilter);
        //先显示本地记录，再从服务器同步
        loadLocalPage(true);
        // First sync shows a progress dialog; later pulls do not.
        requestData(true, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any RESULT_OK must carry both extras. The returned
        // msgBean replaces the field, the row is updated in place, and the same intent is
        // forwarded as this screen's result.
        if (resultCode == RESULT_OK) {
            msgBean = (MsgBean) data.getSerializableExtra("msgBean");
            adapter.updateItem((MzBean) data.getSerializableExtra("mzBean"));
            setResult(RESULT_OK, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(msgReceiver);
    }

    /**
     * With fromServer true it syncs and then reloads the first page; with false it only appends
     * the next local page.
     */
    private void requestData(final boolean fromServer, boolean isProgress) {
        if (fromServer) {
            FaceDiagnoseMsgTask task = new FaceDiagnoseMsgTask(this);
            task.requestFaceDiagnoseMsg(patientId);
            task.setCallback(new ApiRequest.RequestCallback2<Void>() {
                @Override
                public void onFailure(String errCode, String errMsg, int resultCode) {
                    showShortToastText(errMsg);
                    if (fromServer) {
                        refreshLayout.finishRefresh(false);
                    } else {
                        refreshLayout.finishLoadMore(false);
                    }
                }

                @Override
                public void onSuccess(String code, String msg, Void v) {
                    // After a sync the list is rebuilt from offset 0 so the synced rows appear in
                    // order.
                    pageOffset = 0;
                    loadLocalPage(fromServer);
                }
            });
            task.executeWithProgress(isProgress);
        } else {
            loadLocalPage(fromServer);
        }
    }

    private void loadLocalPage(boolean isFromRefresh) {
        if (pageOffset == 0) {
            adapter.clear();
        }
        String orderByClause = "handleTime desc";
        // Newest handleTime first, 20 rows from the offset; after two full pages the offset is 40,
        // so the third query reads rows 41 to 60.
        List<MzBean> records = LitePal.where("userId=? and patientId=?", getUserManager().getUserValue("userId"), patientId)
                .order(orderByClause).limit(20).offset(pageOffset).find(MzBean.class);
        adapter.addAll(records);
        // Load-more stays off while fewer than 20 rows are shown, so a first page of 7 rows hides
        // it.
        refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
        if (isFromRefresh) {
            refreshLayout.finishRefresh();
        } else {
            // A short page marks the end; with 27 rows the second load returns 7, fewer than 20,
            // so no more data is offered.
            if (records.size() < 20) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout.finishLoadMore();
            }
        }
        // The offset advances by the rows actually returned, not by 20.
        pageOffset += records.size();
        //用最新的一条记录更新消息
        if (!adapter.isEmpty()) {
            MzBean mzBean = adapter.getItem(0);
            msgBean.setMsgContentObj(mzBean);
            messageManager.saveMessage(msgBean, mzBean.getHandleTime(), "", TextUtils.isEmpty(mzBean.getResult()) ?
                    mzBean.getMsgDesc() : mzBean.getResult(), NetworkUtils.isNetworkAvailable(this));
        }
        // The result is set on every load, so the caller gets the current msgBean even if the user
        // just backs out.
        Intent intent = new Intent();
        intent.putExtra("msgBean", msgBean);
        setResult(RESULT_OK, intent);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refresh_list_divider_high;
    }
}
