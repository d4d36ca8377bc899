/*
 * Shows a paged list of report-read entries for the record id and patient id taken from the
 * intent, and opens a doctor's profile when a row is tapped. initData builds the adapter and
 * starts the first load with a progress indicator. Pull-to-refresh resets the cursor and flags the
 * next result to replace the list, while load-more keeps the cursor and appends. Each load sends
 * the record id, patient id and the report id of the last row received so far, and the
 * post-request hook stops both the refresh and the load indicators.
 */
package com.zenvator.doctor.ui.msg.reportread;

import android.content.Intent;
import android.view.View;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.api.request.ReportReadListRequest;
import com.zenvator.doctor.bean.DoctorBean;
import com.zenvator.doctor.bean.ReportReadBean;
import com.zenvator.doctor.ui.adapter.ReportReadAdapter;
import com.zenvator.doctor.ui.contacts.DoctorInfoActivity;
import com.zenvator.http.ApiCallbacks;
import com.zenvator.widget.OnItemClickListener;
import com.zenvator.widget.RefreshListView;

import java.util.List;

public class ReportReadListActivity extends YibaoActivity {

    private RefreshListView listView;
    private ReportReadAdapter adapter;
    /**
     * Set by pull-to-refresh so that the next successful response clears the adapter before adding
     * rows; it is reset once that response is used.
     */
    private boolean refreshing;
    /**
     * Paging cursor holding the report id of the last row loaded; the empty value asks for the
     * first page.
     */
    private String lastReportInterId = "";
    private String patientId;
    private String recordId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refresh_list;
    }

    @Override
    protected void initViews() {
        initTitle(R.string.report_read_title, true);
        listView = (RefreshListView) findViewById(R.id.list);
        listView.setEmptyText(R.string.no_report_read_content);
        listView.setLoadEnable(true);
    }

    @Override
    protected void initData() {
        patientId = getIntent().getStringExtra("patientId");
        recordId = getIntent().getStringExtra("id");
        adapter = new ReportReadAdapter(this, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only the doctor id is copied into a fresh DoctorBean, and the profile screen
                // receives it under the doctor_bean extra.
                ReportReadBean reportReadBean = (ReportReadBean) adapter.getItem(position);
                DoctorBean doctorBean = new DoctorBean();
                doctorBean.setId(reportReadBean.getDoctorId());
                Intent intent = new Intent(view.getContext(), DoctorInfoActivity.class);
                intent.putExtra("doctor_bean", doctorBean);
                startActivity(intent);
            }
        });
        listView.setAdapter(adapter);
        loadReportReadList(true);
    }

    @Override
    protected void initListeners() {
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                // Clearing the cursor makes this request start from the first page again instead
                // of continuing after the last row.
                lastReportInterId = "";
                loadReportReadList(false);
            }
        });

        listView.setOnLoadListener(new RefreshListView.OnLoadListener() {
            @Override
            public void onLoad() {
                loadReportReadList(false);
            }
        });
    }

    private void loadReportReadList(boolean showProgress) {
        ReportReadListRequest reportReadListRequest = new ReportReadListRequest(this);
        reportReadListRequest.setParams(recordId, patientId, lastReportInterId);
        reportReadListRequest.setResultCallback(new ApiCallbacks.ResultCallback<List<ReportReadBean>>() {
            @Override
            public void onSuccess(String code, String message, List<ReportReadBean> result) {
                if (refreshing) {
                    adapter.clear();
                    refreshing = false;
                }
                adapter.addAll(result);
                // Tells the list view how many rows this page returned, so it can decide on
                // further loading.
                listView.setResultSize(result.size());
                // An empty page leaves the cursor unchanged, so a later load-more sends the same
                // parameters again.
                if (result.size() > 0) {
                    ReportReadBean reportReadBean = result.get(result.size() - 1);
                    lastReportInterId = reportReadBean.getReportInterId();
                }
            }

            @Override
            public void onFail(String code, String message, int errorCode) {
                showToast(message);
                // On error code 2010 the screen hands isDelete=true back to its caller with
                // RESULT_OK and closes, after the toast has shown the server message.
                if (errorCode == 2010) {
                    Intent intent = new Intent();
                    intent.putExtra("isDelete", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        reportReadListRequest.setOnPostRequestListener(new ApiCallbacks.PostRequestListener() {
            @Override
            public void onPostRequest() {
                listView.onRefreshComplete();
                listView.onLoadComplete();
            }
        });
        reportReadListRequest.execute(showProgress);
    }
}
