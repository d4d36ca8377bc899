/*
 * Shows the patient list of one organization, fetched by the orgId extra of the launching intent,
 * in a pull-to-refresh list with an empty-state view. Each load builds a new OrgPatientListTask
 * whose callback replaces the adapter's whole contents and closes the refresh indicator, so there
 * is no paging. When the "select" extra is true, tapping a row through the list's item listener
 * returns that patient to the caller instead of opening the details screen. initData and
 * initEvents use views found in initViews, so initViews must run before them.
 */
package com.zenvator.doctor.ui.org;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import app.http.request.ApiRequest;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api2.OrgPatientListTask;
import com.zenvator.doctor.model.PatientInfo;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.consult.PatientDetailsActivity;
import com.zenvator.doctor.adapter.PatientListAdapter;
import com.zenvator.widget.EmptyLayout;
import com.zenvator.widget.ItemClickListener;

import java.util.List;

/**
 * 机构患者列表
 */
public class OrgPatientsActivity extends BaseActivity {

    /**
     * Shared by initViews, initEvents and both request callbacks. Each finished load must close
     * it, with false on failure, or the pull indicator keeps spinning.
     */
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private PatientListAdapter adapter;
    private String orgId;

    /**
     * 选择模式
     */
    private boolean selectMode;

    @Override
    protected void initViews() {
        setTitleRes(R.string.org_patients, true);

        refreshLayout = findViewById(R.id.refreshLayout);
        listView = findViewById(R.id.list);
        EmptyLayout emptyLayout = findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.yb_no_data_patient);
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Read before the first loadPatients call, which sends it with every request. A missing
        // extra leaves it null.
        orgId = intent.getStringExtra("orgId");
        // Defaults to false, so callers that pass only orgId get browse behaviour, where a tap
        // opens patient details.
        selectMode = intent.getBooleanExtra("select", false);

        String title = intent.getStringExtra("title");
        // A non-empty title extra overrides the fixed title set in initViews. Null or "" keeps
        // that title.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title, true);
        }

        // This listener always opens details, even in select mode. Only the list's own item
        // listener in initEvents checks selectMode.
        adapter = new PatientListAdapter(this, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PatientInfo patientInfo = adapter.getItem(position);

                Intent i = new Intent(view.getContext(), PatientDetailsActivity.class);
                i.putExtra("patient", patientInfo);
                startActivity(i);
            }
        });
        listView.setAdapter(adapter);

        // The first load shows a progress indicator. Pull-to-refresh passes false because the
        // refresh header already shows activity.
        loadPatients(true);
    }

    @Override
    protected void initEvents() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadPatients(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PatientInfo item = (PatientInfo) parent.getItemAtPosition(position);
                if (selectMode) {
                    // The patient is written into the intent that started this screen, and that
                    // same intent is handed back as the result. The caller therefore receives its
                    // own extras plus "patient".
                    getIntent().putExtra("patient", item);
                    setResult(Activity.RESULT_OK, getIntent());
                    finish();
                } else {
                    Intent i = new Intent(parent.getContext(), PatientDetailsActivity.class);
                    i.putExtra("patient", item);
                    startActivity(i);
                }
            }
        });
    }

    /**
     * 加载患者列表
     *
     * @param showProgress 显示进度
     */
    public void loadPatients(boolean showProgress) {
        OrgPatientListTask orgPatientListTask = new OrgPatientListTask(this);
        orgPatientListTask.putOrgId(orgId);
        orgPatientListTask.setCallback(new ApiRequest.RequestCallback2<List<PatientInfo>>() {
            @Override
            public void onSuccess(String msgKey, String msgShow, List<PatientInfo> objects) {
                // Clearing first makes each success replace the list. Without it, a refresh would
                // append the same patients again.
                adapter.clear();
                adapter.addAll(objects);
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFailure(String msgKey, String msgShow, int errorType) {
                // On failure the current rows stay and only the server's message is shown.
                showShortToastText(msgShow);
                refreshLayout.finishRefresh(false);
            }
        });
        orgPatientListTask.executeWithProgress(showProgress);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refresh_list;
    }
}
