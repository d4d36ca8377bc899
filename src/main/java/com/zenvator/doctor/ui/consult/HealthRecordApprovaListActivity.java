/*
 * Shows the approval history of one health record as a paged list, using the ID of the last item
 * shown as the cursor for the next page. Pull-to-refresh resets that cursor and sets the
 * refreshing flag, so the next successful response replaces the list instead of extending it.
 * Load-more keeps the cursor, so the new page is appended. When a request fails with error code
 * 2010, the screen returns an isDelete result to its caller and closes.
 */
package com.zenvator.doctor.ui.consult;

import android.content.Intent;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.api.patient.ApprovaListRequest;
import com.zenvator.doctor.bean.ApprovaBean;
import com.zenvator.doctor.ui.adapter.ApprovaListAdapter;
import com.zenvator.http.ApiCallbacks;
import com.zenvator.widget.RefreshListView;

import java.util.List;

/**
 * 描述:审核列表历史
 */
public class HealthRecordApprovaListActivity extends YibaoActivity {

    private RefreshListView listView;
    private ApprovaListAdapter adapter;
    /**
     * Cursor sent with every request. An empty string asks for the first page; otherwise it holds
     * the ID of the last item shown. For example, after a page ending in item "A9", the next
     * load-more sends "A9".
     */
    private String lastApprovaId = "";
    /**
     * Set by pull-to-refresh and cleared by the next successful response, which empties the
     * adapter before adding items. If a refresh fails, the flag stays set, so the clearing happens
     * on the next success instead.
     */
    private boolean refreshing;
    private String patientId;
    private String healthRecordId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refresh_list;
    }

    @Override
    protected void initView() {
        initTitle(R.string.health_record_approva_title, true);
        listView = findViewById(R.id.list);
        listView.setLoadEnable(true);
        listView.setEmptyText(R.string.yb_no_data_msg);
    }

    @Override
    protected void initData() {
        // Both IDs come from the launching intent and are passed unchanged to every page request.
        patientId = getIntent().getStringExtra("patientId");
        healthRecordId = getIntent().getStringExtra("healthRecordId");

        adapter = new ApprovaListAdapter(this);
        listView.setAdapter(adapter);

        // Only this first load passes true to execute; refresh and load-more pass false.
        loadApprovaList(true);
    }


    @Override
    protected void initListener() {
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                // Resetting the cursor together with the flag makes the next response start again
                // from the first page and replace what is shown.
                lastApprovaId = "";
                loadApprovaList(false);
            }
        });

        listView.setOnLoadListener(new RefreshListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Keeps the current cursor, so the server is asked for the items after the last
                // one shown.
                loadApprovaList(false);
            }
        });
    }

    private void loadApprovaList(boolean showProgress) {
        ApprovaListRequest request = new ApprovaListRequest(this);
        request.setParams(healthRecordId, patientId, lastApprovaId);
        request.setOnResultCallback(new ApiCallbacks.ResultCallback<List<ApprovaBean>>() {

            @Override
            public void onSuccess(String tag, String message, List<ApprovaBean> beanList) {
                if (refreshing) {
                    adapter.clear();
                    refreshing = false;
                }
                adapter.addAll(beanList);
                listView.setResultSize(beanList.size());
                // The cursor moves only on a non-empty page. After an empty page it is unchanged,
                // so a later load-more sends the same request again.
                if (beanList.size() > 0) {
                    lastApprovaId = beanList.get(beanList.size() - 1).getApprovaId();
                }
            }

            @Override
            public void onFailure(String tag, String message, int errorCode) {
                showToast(message);
                // For error code 2010, the screen returns RESULT_OK with isDelete=true and closes.
                // HealthRecordDetailActivity handles that extra by closing as well.
                if (errorCode == 2010) {
                    Intent intent = new Intent();
                    intent.putExtra("isDelete", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        request.setOnPostRequestListener(new ApiCallbacks.PostRequestListener() {
            @Override
            public void onPostRequest() {
                // Stops both the refresh and the load indicators, whichever one started this
                // request.
                listView.stopRefresh();
                listView.stopLoad();
            }
        });

        request.execute(showProgress);
    }
}
