/*
 * Lists the organisations returned by OrgListRequest, with pull-to-refresh. Each load replaces the
 * whole list, and tapping a row opens OrgPatientsActivity for that organisation. When the caller
 * sets the "select" extra, this screen acts as a picker. The patients screen is then started for a
 * result, and a RESULT_OK reply is handed straight back to this screen's caller before the screen
 * closes.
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
import com.zenvator.doctor.adapter.MyOrgAdapter;
import com.zenvator.doctor.gradetreat.OrgListRequest;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.OrgInfo;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

/**
 * 我的机构列表
 */
public class MyOrgListActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;

    private MyOrgAdapter adapter;

    /**
     * Read once in initData from the "select" extra and false when it is absent; onItemClick
     * branches on it.
     */
    private boolean selectMode; // 选择机构模式 默认为false 跳转机构患者列表

    /**
     * Unlike the patient lists, this request takes no organisation filter.
     */
    private void loadData(final boolean needProgress) {
        ApiRequest<List<OrgInfo>> request = new OrgListRequest(this);
        request.setCallback(new ApiRequest.RequestCallback2<List<OrgInfo>>() {
            @Override
            public void onFailure(String requestId, String apiMsg, int statusCode) {
                showShortToastText(apiMsg);
                // On failure the pull indicator ends as unsuccessful and the previous rows stay.
                refreshLayout.finishRefresh(false);
            }

            @Override
            public void onSuccess(String requestId, String apiMsg, List<OrgInfo> beans) {
                // Clearing first makes each response replace the list; an empty reply leaves the
                // empty layout showing.
                adapter.clear();
                adapter.addAll(beans);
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
        selectMode = getIntent().getBooleanExtra("select", false);
        adapter = new MyOrgAdapter(this);
        adapter.setShowArrow(true);
        listView.setAdapter(adapter);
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
                // The next screen receives the organisation id as "orgId" and the short name as
                // "title".
                OrgInfo org = (OrgInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(parent.getContext(), OrgPatientsActivity.class);
                intent.putExtra("orgId", org.getId());
                intent.putExtra("title", org.getShortName());
                // In select mode the flag is passed on, so the patients screen also picks. Request
                // code 0 is the only one used, so onActivityResult does not check it.
                if (selectMode) {
                    intent.putExtra("select", true);
                    startActivityForResult(intent, 0);
                } else {
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK is forwarded unchanged with its data. Any other result, such as
        // RESULT_CANCELED from pressing back, keeps this list open so another organisation can be
        // chosen.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.org_patients, true);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.list);
        EmptyLayout emptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.yb_no_data_patient);
        listView.setEmptyView(emptyLayout);
    }
}
