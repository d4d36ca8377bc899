/*
 * Lists the organisations of one platform page by page and returns the one the user picks. platId
 * and orgId come from the launching intent. loadOrgs works out the next page from how many rows
 * are already loaded, and the refresh layout calls it again when the user scrolls for more.
 * Tapping a row returns recOrgId and recOrgName on the launching intent. The search entry opens
 * SearchTieredMedicalRecOrgActivity with that same intent, and any OK result from it is passed up
 * unchanged.
 */
package com.zenvator.doctor.ui.org.tieredmedical;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.model.OrgInfo;
import com.zenvator.doctor.gradetreat.PlatOrgListRequest;
import com.zenvator.doctor.adapter.MyOrgAdapter;
import com.zenvator.doctor.gyt.R;

import app.http.request.ApiRequest;

import java.util.List;

/**
 * 选择机构界面
 */
public class SelectRecOrgActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;

    private MyOrgAdapter adapter;

    private View searchEntry;

    private String platId,orgId;

    /**
     * 查询机构
     *
     * @param reset 是否重新加载
     * @param showProgress 是否显示进度条
     */
    private void loadOrgs(final boolean reset, boolean showProgress) {
        // When reset is true, the list is reloaded from page 1. When it is false, the next page is
        // appended to what is already shown.
        PlatOrgListRequest request = new PlatOrgListRequest(this);
        int pageNum = 1;
        if (!reset) {
            // Assumes pages of 20 rows. For example, 40 loaded rows give page 1 + 40/20 = 3. With
            // 45 rows, integer division also gives 3, but by then load-more has already been
            // switched off.
            pageNum += adapter.getCount() / 20;
        }
        // Sends an empty title, while the search screen sends the typed keyword.
        request.queryPlatOrgs(platId, orgId, "", pageNum);
        request.setCallback(new ApiRequest.RequestCallback2<List<OrgInfo>>() {

            @Override
            public void onSuccess(String code, String info, List<OrgInfo> list) {
                if (reset) {
                    adapter.clear();
                }
                adapter.addAll(list);
                // Load-more stays off until at least 20 rows are shown. For example, a first page
                // of 12 rows leaves it disabled.
                refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
                // A short page marks the end of the data. A final page of exactly 20 leaves
                // load-more open, and the next request returns fewer rows, which ends it.
                if (list.size() < 20) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onFailure(String code, String info, int type) {
                showShortToastText(info);
                // Reports the failed load. The adapter is not changed, so the next attempt asks
                // for the same page again.
                refreshLayout.finishLoadMore(false);
            }
        });
        request.executeWithProgress(showProgress);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        platId = intent.getStringExtra("platId");
        orgId = intent.getStringExtra("orgId");

        adapter = new MyOrgAdapter(this);
        listView.setAdapter(adapter);
        // The first load shows a progress dialog, while load-more requests run without one.
        loadOrgs(true, true);
    }

    @Override
    protected void initEvents() {
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                loadOrgs(false, false);
            }
        });
       listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               OrgInfo item = (OrgInfo) parent.getItemAtPosition(position);
               Intent intent = getIntent();
               intent.putExtra("recOrgId", item.getId());
               intent.putExtra("recOrgName", item.getShortName());
               setResult(RESULT_OK, intent);
               finish();
           }
       });
       searchEntry.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Reuses the incoming intent, so the search screen gets the same platId and orgId.
               Intent intent = getIntent();
               intent.setClass(SelectRecOrgActivity.this, SearchTieredMedicalRecOrgActivity.class);
               startActivityForResult(intent, 0);
           }
       });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the search screen is backed out of without an OK result, this list stays open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.tiered_medical_select_rec, true);
        searchEntry = findViewById(R.id.ll_search);
        TextView hintView = (TextView) searchEntry.findViewById(R.id.tv_search);
        hintView.setHint(R.string.search_by_title);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh is turned off, so only load-more fetches data.
        refreshLayout.setEnableRefresh(false);

        listView = (ListView) refreshLayout.findViewById(R.id.list);
        View emptyView = refreshLayout.findViewById(R.id.emptyLayout);
        listView.setEmptyView(emptyView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_rec_org;
    }
}
