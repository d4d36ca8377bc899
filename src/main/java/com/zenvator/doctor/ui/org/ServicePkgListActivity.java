/*
 * Lists the service packages of the organisation named by the "orgId" intent extra, with
 * pull-to-refresh. initData creates the adapter, reads orgId and starts the first load. Every load
 * goes through loadData, whose result replaces the whole adapter contents. The post-request hook
 * ends the list's refresh state.
 */
package com.zenvator.doctor.ui.org;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.api.org.ServicePkgListRequest;
import com.zenvator.doctor.bean.ServicePkg;
import com.zenvator.doctor.ui.adapter.ServicePkgAdapter;
import com.zenvator.net.ApiCallbacks;
import com.zenvator.widget.RefreshListView;

import java.util.List;

public class ServicePkgListActivity extends YibaoActivity {

    private RefreshListView listView;
    private ServicePkgAdapter adapter;
    private String orgId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refresh_list_no_divider;
    }

    @Override
    protected void initViews() {
        initTitle(R.string.vip_service, true);
        listView = (RefreshListView) findViewById(R.id.list);
        listView.setEmptyText(R.string.vip_service_no_data);
        listView.setIntercept(true);
    }

    @Override
    protected void initData() {
        adapter = new ServicePkgAdapter(this);
        listView.setAdapter(adapter);
        // orgId must be read before loadData, because the request parameters are taken from it.
        orgId = getIntent().getStringExtra("orgId");
        // The first load passes true. Pull-to-refresh passes false.
        loadData(true);
    }

    @Override
    protected void initListeners() {
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false);
            }
        });
    }

    private void loadData(boolean isShowDlg) {
        ServicePkgListRequest mReqApi = new ServicePkgListRequest(this);
        mReqApi.setParams(orgId);
        mReqApi.setOnResultListener(new ApiCallbacks.ResultCallback<List<ServicePkg>>() {
            @Override
            public void onSuccess(String apiCode, String message, List<ServicePkg> data) {
                // Clearing before adding replaces the list rather than appending. If a request
                // fails, the previous items stay on screen.
                adapter.clear();
                adapter.addAll(data);
            }

            @Override
            public void onFail(String apiCode, String message, int type) {
                showErrorMessage(message);
            }
        });
        mReqApi.setOnPostRequestListener(new ApiCallbacks.PostRequestListener() {
            @Override
            public void onPostRequest() {
                // Ends the refresh state set by a pull, so the list can be pulled again.
                listView.onRefreshComplete();
            }
        });
        mReqApi.sendRequest(isShowDlg);
    }
}
