/*
 * Paged list of one patient's health records of one type, built on a refresh layout. A pull
 * refresh reloads from the start, and load-more passes the adapter's last id as the cursor.
 * initListeners reads patientId and recordType (default 5) from the arguments and attaches the
 * adapter, and initData wires the listeners. needLoad defers loading until the fragment is added
 * and resumed. It is cleared only after a successful load, so a failed first load is retried on
 * the next resume.
 */
package com.zenvator.doctor.ui.healthrecord;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import app.http.request.ApiRequest;
import app.util.NetworkUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.base.BaseFragment;
import com.zenvator.doctor.api2.HealthRecordListTask;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.CheckReport;
import com.zenvator.doctor.adapter.HealthRecordAdapter;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

/**
 * <p>Description  : 健康档案列表.</p>
 */
public class HealthRecordListFragment extends BaseFragment {

	private SmartRefreshLayout refreshLayout;
	private ListView listView;
	private HealthRecordAdapter adapter;
    private String patientId;
    //5=所有记录
    private int recordType;
    /**
     * Starts true so the first onResume loads the list.
     */
    private boolean needLoad = true;

	@Override
	protected void initData() {
		refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
				loadRecords(false, false);
			}

			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				loadRecords(true, false);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!NetworkUtils.isNetworkAvailable(view.getContext())) {
					showToastRes(R.string.yb_net_connect_failure_toast);
				}
				else {
					CheckReport data = (CheckReport) parent.getItemAtPosition(position);
					Intent intent = new Intent(getContext(), HealthRecordDetailActivity.class);
					intent.putExtra("patientId", patientId);
					intent.putExtra("id", data.getId());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void initListeners() {
		Bundle bundle = getArguments();
		patientId = bundle.getString("patientId");
		recordType = bundle.getInt("recordType", 5);
		adapter = new HealthRecordAdapter(getContext());
		listView.setAdapter(adapter);
	}

	@Override
	protected void initViews() {
		refreshLayout = (SmartRefreshLayout) findView(R.id.refreshLayout);
		listView = (ListView) findView(R.id.list);
		EmptyLayout emptyLayout = (EmptyLayout) findView(R.id.emptyLayout);
		emptyLayout.setEmptyText(R.string.yb_no_health_record);
		listView.setEmptyView(emptyLayout);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_refresh_list;
	}

	/**
	 * @param refresh (true=下拉刷新 false=上拉加载更多)
	 * @param showBar 是否显示进度条
	 */
	public void loadRecords(final boolean refresh, boolean showBar) {
		// Before the fragment is attached, the request is only remembered, and onResume performs
		// it later.
		if (!isAdded()) {
			needLoad = true;
			return;
		}
		HealthRecordListTask task = new HealthRecordListTask(getContext());
		// A refresh sends an empty cursor; load-more sends the id of the last loaded record.
		task.putListParams(recordType, refresh ? "" : adapter.getLastId(), patientId);
		task.setCallback(new ApiRequest.RequestCallback2<List<CheckReport>>() {
			@Override
			public void onFailure(String tag, String message, int errorCode) {
				showToast(message);
				if (refresh) {
					refreshLayout.finishRefresh(false);
				} else {
					refreshLayout.finishLoadMore(false);
				}
			}

			@Override
			public void onSuccess(String tag, String message, List<CheckReport> list) {
				if (refresh) {
					adapter.clear();
				}
				// A refresh replaces the list, while load-more appends the new page.
				adapter.addAll(list);
				// Load-more stays enabled only with at least 20 items loaded. For example, a first
				// page of 12 disables it, and a page of 20 keeps it.
				refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
				if (refresh) {
					refreshLayout.finishRefresh();
				} else {
					// A load-more page shorter than 20 marks the end of the data, for example 7
					// rows ends paging.
					if (list.size() < 20) {
						refreshLayout.finishLoadMoreWithNoMoreData();
					} else {
						refreshLayout.finishLoadMore();
					}
				}
				needLoad = false;
			}
		});
		task.executeWithProgress(showBar);
	}

	@Override
	public void onResume() {
		super.onResume();
		// After the first success, needLoad is false, so later resumes keep the current list
		// without reloading.
		if (needLoad) {
			loadRecords(true, true);
		}
	}

}
