/*
 * Lists the patients of one organisation, given by the "orgId" extra, with pull-to-refresh.
 * initData creates the adapter and starts the first load with needProgress true, and each pull
 * reloads with it false. Every successful load replaces the whole list. A tap opens
 * PatientDetailsActivity with the tapped PatientInfo.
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
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.adapter.PatientListAdapter;
import com.zenvator.doctor.gradetreat.PatientListRequest;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.PatientInfo;
import com.zenvator.doctor.ui.consult.PatientDetailsActivity;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

/**
 * 出院患者一览
 */
public class DischargedPatientsActivity extends BaseActivity {
    private SmartRefreshLayout refreshLayout;
    private ListView listView;

    private PatientListAdapter adapter;

    private String orgId;

    /**
     * needProgress is handed straight to executeWithProgress; only the first load from initData
     * passes true.
     */
    private void loadData(final boolean needProgress) {
        PatientListRequest request = new PatientListRequest(this);
        request.addOrgId(orgId);
        request.setCallback(new ApiRequest.RequestCallback2<List<PatientInfo>>() {
            @Override
            public void onFailure(String requestId, String apiMsg, int statusCode) {
                // finishRefresh(false) ends the pull indicator as unsuccessful, and the rows from
                // the last good load stay in place.
                showShortToastText(apiMsg);
                refreshLayout.finishRefresh(false);
            }

            @Override
            public void onSuccess(String requestId, String apiMsg, List<PatientInfo> bean) {
                // Clearing before adding makes each response replace the rows rather than append
                // them; an empty reply leaves the empty layout showing.
                adapter.clear();
                adapter.addAll(bean);
                refreshLayout.finishRefresh();
            }
        });
        request.executeWithProgress(needProgress);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refresh_list;
    }

    @Override
    protected void initData() {
        // The adapter and orgId must be set before loadData runs, since the request reads orgId
        // and the callbacks write into the adapter.
        adapter = new PatientListAdapter(this, false);
        listView.setAdapter(adapter);
        orgId = getIntent().getStringExtra("orgId");
        loadData(true);
    }
    @Override
    protected void initEvents() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(parent.getContext(), PatientDetailsActivity.class);
                // The whole PatientInfo travels as the "patient" extra, so it must be a
                // Serializable or Parcelable type.
                intent.putExtra("patient", (PatientInfo) parent.getItemAtPosition(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.msg_fzhz, true);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.list);
        EmptyLayout emptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.yb_no_data_patient);
        // The EmptyLayout shows whenever the adapter holds no rows, both before the first reply
        // and after an empty one.
        listView.setEmptyView(emptyLayout);
    }
}
