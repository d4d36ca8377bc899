/*
 * Lists the organizations returned by ColleagueOrgRequest and passes row taps to a listener set by
 * the host. initViews finds the list and empty view, initListeners builds the adapter and sends
 * the request, and initData attaches the stored listener. The host must set the listener before
 * initData runs.
 */
package com.zenvator.doctor.ui.doctor;

import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import app.http.request.ApiRequest;

import com.zenvator.doctor.adapter.OrgAdapter;
import com.zenvator.base.BaseFragment;
import com.zenvator.doctor.gradetreat.ColleagueOrgRequest;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.OrgInfo;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

/**
 *
 * 选择医生-机构列表
 */

public class SelectDoctorOrgFragment extends BaseFragment {

    private ListView listView;
    private OrgAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;


    @Override
    protected void initData() {
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initListeners() {

        adapter = new OrgAdapter(getContext());
        adapter.setShowStatus(true);
        listView.setAdapter(adapter);


        // The request runs once during setup and is never repeated. A failure shows a toast and
        // leaves the list empty.
        ApiRequest<List<OrgInfo>> request = new ColleagueOrgRequest(getContext());
        request.setCallback(new ApiRequest.RequestCallback2<List<OrgInfo>>() {
            @Override
            public void onFailure(String errorCode, String errorMsg, int configId) {
                showToast(errorMsg);
            }

            @Override
            public void onSuccess(String responseCode, String message, List<OrgInfo> data) {
                // Clear then add, so the adapter holds exactly the returned organizations.
                adapter.clear();
                adapter.addAll(data);
            }
        });
        request.executeWithProgress(true);
    }

    @Override
    protected void initViews() {
        listView = (ListView) findView(R.id.list);
        EmptyLayout emptyLayout = (EmptyLayout) findView(R.id.emptyLayout);
        emptyLayout.setCheckNetwork(false);
        emptyLayout.setEmptyText(R.string.work_list_no_data);
        listView.setEmptyView(emptyLayout);
    }

    /**
     * Read only in initData; a call after that does not reach the list view.
     */
    public void setOnItemClickListener( @Nullable AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.layout_list;
    }
}
