/*
 * Pages through the annotations of one health record for one patient, 20 at a time. loadData
 * either refreshes, sending "" as the cursor and replacing the list, or loads more, sending the
 * last item's approvaId and appending to the list. The first load shows progress, while
 * pull-to-refresh and load-more do not. Every outcome ends the matching refresh or load-more
 * state. Error code 2010 closes the screen with "isDelete" set to true.
 */
package com.zenvator.doctor.ui.healthrecord;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.http.request.ApiRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api2.ApprovalListTask;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.ApprovalInfo;

import java.util.List;

// 健康档案批注列表
public class HealthRecordApprovaListActivity extends BaseActivity {
    private String patientId, healthRecordId;

    private ApprovaAdapter adapter;
    private ListView listView;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        patientId = intent.getStringExtra("patientId");
        healthRecordId = intent.getStringExtra("healthRecordId");

        adapter = new ApprovaAdapter(this);
        listView.setAdapter(adapter);

        loadData(true, true);
    }

    private void loadData(final boolean isRefresh, boolean withProgress) {
        ApprovalListTask task = new ApprovalListTask(this);
        // The cursor decides where the page starts: "" on refresh, otherwise the last loaded
        // item's id. An empty adapter also yields "".
        task.putApprovalParams(healthRecordId, patientId, isRefresh ? "" : adapter.getLastApprovaId());
        task.setCallback(new ApiRequest.RequestCallback2<List<ApprovalInfo>>() {

            @Override
            public void onFailure(String requestId, String errMsg, int errCode) {
                showShortToastText(errMsg);
                // Failure ends whichever indicator is running, marked as unsuccessful, so the
                // spinner does not keep turning.
                if (isRefresh) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
                if (errCode == 2010) {
                    Intent intent = new Intent();
                    intent.putExtra("isDelete", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onSuccess(String requestId, String errMsg, List<ApprovalInfo> datas) {
                if (isRefresh) {
                    adapter.clear();
                }
                adapter.addAll(datas);
                // Load-more is enabled only once 20 or more items are loaded. A first page of 12
                // disables it, while a first page of 20 enables it.
                refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                } else if (datas.size() < 20) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
        task.executeWithProgress(withProgress);
    }

    @Override
    protected void initEvents() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadData(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData(true, false);
            }
        });
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.annotation_all, true);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.list);
        View emptyLayout = findViewById(R.id.emptyLayout);
        listView.setEmptyView(emptyLayout);
    }

    private static class ApprovaAdapter extends ArrayAdapter<ApprovalInfo> {
        private LayoutInflater inflater;

        public ApprovaAdapter(Context context) {
            super(context, R.layout.item_health_record_approva);
            inflater = LayoutInflater.from(context);
        }

        public String getLastApprovaId() {
            // Id of the last loaded annotation, used as the load-more cursor. It returns "" for an
            // empty list, which is the same cursor a refresh sends.
            return isEmpty() ? "" : getItem(getCount() - 1).getApprovaId();
        }

        private class ApprovaViewHolder {
            TextView nameView;
            TextView approvaView;
        }

        /**
         * Rows reuse their holder through the view tag. Only a newly inflated row goes through the
         * layout lookups and AutoLayoutUtils.layoutView, while recycled rows just get new text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ApprovaViewHolder holder;
            if (convertView == null) {
                holder = new ApprovaViewHolder();
                convertView = inflater.inflate(R.layout.item_health_record_approva, parent, false);

                holder.nameView = (TextView) convertView.findViewById(R.id.tv_doctor_name);
                holder.approvaView = (TextView) convertView.findViewById(R.id.tv_doctor_approva);

                convertView.setTag(holder);
                AutoLayoutUtils.layoutView(convertView);
            } else {
                holder = (ApprovaViewHolder) convertView.getTag();
            }

            ApprovalInfo approva = getItem(position);
            holder.nameView.setText(approva.getDoctorName());
            holder.approvaView.setText(approva.getApprovaContent());
            return convertView;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refresh_list;
    }
}
