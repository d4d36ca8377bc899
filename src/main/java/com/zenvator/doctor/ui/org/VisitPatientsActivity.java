/*
 * Shows an organization's visit patients in pages. Pull-to-refresh reloads from the start, and
 * load-more continues after the last loaded patient. Paging is keyed by the opTime of the
 * adapter's last item rather than a page number, and a page of 20 is treated as full. Both
 * gestures go through loadVisits, whose refresh flag decides whether the list is replaced or
 * extended and which indicator is closed.
 */
package com.zenvator.doctor.ui.org;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import app.http.request.ApiRequest;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gradetreat.DisPatientListRequest;
import com.zenvator.doctor.model.PatientInfo;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.consult.PatientDetailsActivity;
import com.zenvator.doctor.adapter.PatientListAdapter;

import java.util.List;

/**
 * 约访患者列表
 */
public class VisitPatientsActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private PatientListAdapter adapter;
    private String orgId;

    @Override
    protected void initViews() {
        setTitleRes(R.string.msg_visit, true);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.list);
        View emptyView = findViewById(R.id.emptyLayout);
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void initData() {
        adapter = new PatientListAdapter(this, false);
        listView.setAdapter(adapter);

        orgId = getIntent().getStringExtra("orgId");
        // The first load is a refresh with a progress dialog. Later gestures pass false because
        // the header or footer already shows loading.
        loadVisits(true, true);
    }

    @Override
    protected void initEvents() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadVisits(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadVisits(true, false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PatientInfo patientInfo = (PatientInfo) parent.getItemAtPosition(position);

                Intent intent = new Intent(parent.getContext(), PatientDetailsActivity.class);
                intent.putExtra("patient", patientInfo);
                startActivity(intent);
            }
        });
    }

    /**
     * 加载约访患者列表
     *
     * @param refresh 是否刷新数据
     * @param showProgress 显示进度
     */
    private void loadVisits(final boolean refresh, boolean showProgress) {
        // The refresh flag is final because the callback reads it after loadVisits returns.
        DisPatientListRequest request = new DisPatientListRequest(this);

        // A refresh sends an empty opTime. Load-more replaces it with the last row's opTime as the
        // cursor.
        String opTime = "";
        if (!refresh) {
            int count = adapter.getCount();
            // Load-more with an empty list has no cursor, so it closes the footer as failed and
            // sends no request.
            if (count == 0) {
                refreshLayout.finishLoadMore(false);
                return;
            }
            PatientInfo patientInfo = adapter.getItem(count - 1);
            opTime = patientInfo.getOpTime();
        }

        request.queryPatients(orgId, opTime);
        request.setCallback(new ApiRequest.RequestCallback2<List<PatientInfo>>() {
            @Override
            public void onSuccess(String msgKey, String msgShow, List<PatientInfo> objects) {
                // Only a refresh discards existing rows; load-more appends the new page after
                // them.
                if (refresh) {
                    adapter.clear();
                }
                adapter.addAll(objects);

                // Load-more is enabled only once 20 or more rows are held. For example, a refresh
                // returning 12 rows disables it, and one returning 20 enables it.
                refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);

                if (refresh) {
                    refreshLayout.finishRefresh();
                } else {
                    // A short page ends paging. After 20 rows, a load-more returning 7 adds them
                    // (27 in total) and marks that no more data remains; a full page of 20 keeps
                    // load-more open.
                    if (objects.size() < 20) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
            }

            @Override
            public void onFailure(String msgKey, String msgShow, int errorType) {
                // Failure leaves existing rows untouched and closes only the indicator that
                // belongs to this call.
                showShortToastText(msgShow);

                if (refresh) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }
        });
        request.executeWithProgress(showProgress);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refresh_list;
    }

}
