/*
 * Lists a patient's report sheets in a pull-to-refresh list and opens the shared detail screen on
 * tap, with the same refresh and load-more flow as the check report list. The difference is the
 * paging cursor: the next page is requested from the opt time of the last row held rather than
 * from an id, and an empty adapter falls back to a first-page request. On an OK result from the
 * detail screen it only reloads its own list and passes nothing back to its caller.
 */
package com.zenvator.doctor.ui.healthrecord;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api2.ReportRecordListTask;
import com.zenvator.doctor.adapter.HealthRecordAdapter;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.CheckReport;
import com.zenvator.widget.EmptyLayout;
import app.util.NetworkUtils;
import app.http.request.ApiRequest;

import java.util.List;

/**
 * 报告单列表 列表
 */
public class ReportReadAllActivity extends BaseActivity {

    private HealthRecordAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private String patientId;

    @Override
    protected void initViews() {
        setTitleRes(R.string.msg_report, true);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.list);
        EmptyLayout emptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.yb_no_read_report);
        listView.setEmptyView(emptyLayout);
        // The header has no content or layout params, but like any header it offsets click
        // positions by one; onItemClick handles this.
        View headView = new View(this);
        listView.addHeaderView(headView, null, false);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        patientId = intent.getStringExtra("patientId");
        adapter = new HealthRecordAdapter(this);
        listView.setAdapter(adapter);
        loadReports(true, true);
    }

    private void loadReports(final boolean isRefresh, boolean showProgress) {
        ReportRecordListTask task = new ReportRecordListTask(this);
        // An empty adapter sends an empty cursor even for a load-more, because there is no last
        // row to read; otherwise getItem(getCount() - 1) would ask for index -1.
        if (adapter.isEmpty() || isRefresh) {
            task.requestRecordList("", patientId);
        } else {
            CheckReport lastReport = adapter.getItem(adapter.getCount() - 1);
            // The cursor here is the last row's opt time, not its id.
            task.requestRecordList(lastReport.getOptTime(), patientId);
        }
        // The callback is attached before executeWithProgress, so the request has a callback in
        // place when it runs.
        task.setCallback(new ApiRequest.RequestCallback2<List<CheckReport>>() {
            @Override
            public void onFailure(String tag, String errMsg, int errCode) {
                showLongToastText(errMsg);
                if (isRefresh) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(String tag, String orderNo, List<CheckReport> response) {
                if (isRefresh) {
                    adapter.clear();
                }
                adapter.addAll(response);
                // With fewer than 20 rows in total the footer is disabled. For example, 20 rows
                // followed by 3 more keeps it enabled at 23, while finishLoadMoreWithNoMoreData
                // below marks the end.
                refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                } else if (response.size() < 20) {//last page
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });

        task.executeWithProgress(showProgress);

    }

    @Override
    protected void initEvents() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadReports(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadReports(true, false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!NetworkUtils.isNetworkAvailable(view.getContext())) {
                    showShortToast(R.string.yb_net_connect_failure_toast);
                    return;
                }
                // Reading through the ListView lets the header-aware wrapper map position 1 to the
                // first report.
                CheckReport checkReport = (CheckReport) parent.getItemAtPosition(position);
                Intent intent = new Intent(ReportReadAllActivity.this, HealthRecordDetailActivity.class);
                intent.putExtra("patientId", patientId);
                intent.putExtra("id", checkReport.getId());
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result triggers a reload from the first page with progress shown; the returned
        // data is ignored.
        if (resultCode == RESULT_OK) {
            loadReports(true, true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refresh_list_divider_high;
    }
}
