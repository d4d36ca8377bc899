/*
 * Shows a pull-to-refresh list of doctors loaded page by page. loadData either reloads page 1 or
 * fetches the next page, worked out from how many doctors the adapter already holds at 20 per
 * page. It then ends the refresh or load-more animation to match the outcome. The first load and
 * retries from the network error view show a progress dialog; pulls and load-more run without one.
 * Item clicks go to the listener handed in by the host.
 */
package com.zenvator.doctor.ui.doctor;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.http.request.ApiRequest;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.base.BaseFragment;
import com.zenvator.doctor.adapter.DoctorAdapter;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DoctorProfile;
import com.zenvator.doctor.api3.DoctorListTask;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

public class AddDoctorFragment extends BaseFragment {
    private SmartRefreshLayout refreshLayout;
    private ListView           listView;
    private EmptyLayout        emptyLayout;
    private DoctorAdapter      adapter;

    private AdapterView.OnItemClickListener itemClickListener;

    private void loadData(final boolean refresh, final boolean showDialog) {
        DoctorListTask task = new DoctorListTask(getContext());
        // The next page is 1 plus the number of full pages held. For example, 40 doctors give page
        // 3, and 45 doctors also give page 3 because of integer division.
        int page = refresh ? 1 : (1 + adapter.getCount() / 20);
        task.requestDoctorList(page, "");
        task.setCallback(new ApiRequest.RequestCallback2<List<DoctorProfile>>() {

            @Override
            public void onSuccess(String from, String resultCode, List<DoctorProfile> object) {
                if (refresh) {
                    adapter.clear();
                }
                if (object != null) {
                    adapter.addAll(object);
                    // Load-more stays enabled only once at least one full page of 20 is listed.
                    refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
                    if (refresh) {
                        refreshLayout.finishRefresh();
                    } else {
                        // A page shorter than 20 is taken as the last one, and the footer stops
                        // offering more.
                        if (object.size() < 20) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String from, String resultCode, int errCode) {
                showToast(resultCode);
                if (refresh) {
                    // Passing false ends the animation as failed; the list keeps what it already
                    // shows.
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }
        });
        task.executeWithProgress(showDialog);
    }

    @Override
    protected void initData() {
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

        // Uses whatever listener setOnItemClickListener has stored at this point. A listener set
        // after initData has run does not reach the list.
        listView.setOnItemClickListener(itemClickListener);
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(true, true);
            }
        });
    }

    @Override
    protected void initListeners() {
        // The adapter must exist before loadData runs, since both the page number and the
        // callbacks read it.
        adapter = new DoctorAdapter(getContext());
        listView.setAdapter(adapter);

        loadData(true, true);
    }

    @Override
    protected void initViews() {
        refreshLayout = (SmartRefreshLayout) findView(R.id.refreshLayout);

        listView = (ListView) findView(R.id.list);
        emptyLayout = (EmptyLayout) findView(R.id.emptyLayout);
        listView.setEmptyView(emptyLayout);
    }

    public void setOnItemClickListener(@Nullable AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_refresh_list;
    }
}
