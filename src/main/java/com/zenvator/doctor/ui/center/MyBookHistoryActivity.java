/*
 * Shows a paged list of the user's appointments, filtered by the "type", "orgId" and "patientId"
 * extras and an optional time window. loadBookings builds an AppointmentListTask from these
 * filters plus a cursor taken from the last loaded item. Its callback clears or appends to the
 * adapter and ends the refresh or load-more state. Pages hold 20 items, and that size decides when
 * loading more is allowed. Tapping a row opens the booking or registration detail screen according
 * to its appointment type.
 */
package com.zenvator.doctor.ui.center;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import app.http.request.ApiRequest;
import app.util.DateUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.adapter.BookHistoryAdapter;
import com.zenvator.doctor.api.AppointmentListTask;
import com.zenvator.doctor.bean.db.MzBean;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.Appointment;
import com.zenvator.doctor.model.AppointmentInfo;
import com.zenvator.doctor.ui.msg.bookmz.BookMzDetailActivity;
import com.zenvator.doctor.ui.msg.bookreg.BookRegDetailActivity;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

public class MyBookHistoryActivity extends BaseActivity {
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private BookHistoryAdapter adapter;

    /**
     * Filled from the intent in initData; a missing extra stays null and is passed to the task as
     * is.
     */
    private String type, orgId, patientId;
    private String beginTime, endTime;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refresh_list;
    }

    @Override
    protected void initViews() {
        refreshLayout = findViewById(R.id.refreshLayout);
        listView = findViewById(R.id.list);
        EmptyLayout emptyLayout = findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.yb_book_no_data);
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected void initData() {
        adapter = new BookHistoryAdapter(this, false);
        listView.setAdapter(adapter);
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        orgId = intent.getStringExtra("orgId");
        patientId = intent.getStringExtra("patientId");
        // A window is set only when both extras exist. beginTime and endTime come from the given
        // instant and period; otherwise they stay null.
        if (intent.hasExtra("timeMillis") && intent.hasExtra("timeLimit")) {
            long timeMillis = intent.getLongExtra("timeMillis", System.currentTimeMillis());
            String timeLimit = intent.getStringExtra("timeLimit");
            // 起始日期
            beginTime = DateUtils.getPeriodStartDate(timeMillis, timeLimit);
            endTime = DateUtils.getPeriodEndString(timeMillis, timeLimit);
        }
        String title = getIntent().getStringExtra("title");
        setTitle(TextUtils.isEmpty(title) ? getString(R.string.yb_consult_my_book) : title, true);
        // First load: refresh mode with a progress dialog. Later pulls run without it.
        loadBookings(true, true);
    }

    @Override
    protected void initEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Appointment model = (Appointment) parent.getItemAtPosition(position);
                int apptType = model.getApptType();
                // Type 0 opens the booking detail with a MzBean copy, and types 1 and 3 open the
                // registration detail with an AppointmentInfo copy. Taps on any other type do
                // nothing.
                if (apptType == 0) {
                    Intent intent = new Intent(MyBookHistoryActivity.this, BookMzDetailActivity.class);
                    MzBean toElement = new MzBean();
                    toElement.setIsHour(model.getIsHour());
                    toElement.setPatientName(model.getPatientName());
                    toElement.setFaceTime(model.getFaceTime());
                    toElement.setPatientId(model.getPatientId());
                    toElement.setAddress(model.getPlace());
                    toElement.setMzId(model.getId());
                    intent.putExtra("model", toElement);
                    startActivity(intent);
                } else if (apptType == 1
                        || apptType == 3) {   // 预约挂号
                    Intent intent = new Intent(MyBookHistoryActivity.this, BookRegDetailActivity.class);
                    AppointmentInfo toElement = new AppointmentInfo();
                    toElement.setTimeLimit(model.getIsHour());
                    toElement.setPatientName(model.getPatientName());
                    toElement.setTreatDate(model.getFaceTime());
                    toElement.setPatientId(model.getPatientId());
                    toElement.setPlace(model.getPlace());
                    toElement.setId(model.getId());
                    intent.putExtra("model", toElement);
                    startActivity(intent);
                }
            }
        });
        // onRefresh reloads from the start, and onLoadMore asks for the page after the last loaded item.
        refreshLayout.setOnRefreshLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                loadBookings(true, false);
            }

            @Override
            public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                loadBookings(false, false);
            }
        });
    }

    /**
     * With refresh=true, or an empty adapter, the cursor is empty and the first page is requested.
     * Otherwise the last item's createTime and faceTime ask for the page after it.
     */
    private void loadBookings(final boolean refresh, boolean showProgress) {
        AppointmentListTask task = new AppointmentListTask(this);
        task.filterByTypePatientOrg(type, patientId, orgId);
        task.filterByFaceTimeRange(beginTime, endTime);
        if (!refresh && !(adapter.isEmpty())) {
            Appointment lastItem = adapter.getLastItem();
            task.filterByCreateAndFaceTime(lastItem.getCreateTime(), lastItem.getFaceTime());
        } else {
            task.filterByCreateAndFaceTime("", "");
        }
        task.setCallback(new ApiRequest.RequestCallback2<List<Appointment>>() {
            @Override
            public void onFailure(String errorCode, String message, int errorType) {
                showShortToastText(message);
                // Ends whichever animation this call started, marking it unsuccessful.
                if (refresh) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(String errorCode, String message, List<Appointment> appointmentList) {
                if (refresh) {
                    adapter.clear();
                }
                // The response's errorCode argument is given to the adapter as its compare time
                // before the new items are added.
                adapter.setCompareTime(errorCode);
                adapter.addAll(appointmentList);

                // Load-more stays enabled only while at least one full page of 20 is loaded. For
                // example, a first page of 12 disables it.
                refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
                if (refresh) {
                    refreshLayout.finishRefresh();
                } else {
                    // A short page marks the end: after 20 items, a next page of 7 gives 7 < 20,
                    // so no more data is shown.
                    if (appointmentList.size() < 20) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
            }
        });
        task.executeWithProgress(showProgress);
    }
}
