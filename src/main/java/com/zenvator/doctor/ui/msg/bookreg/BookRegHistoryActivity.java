/*
 * Lists an organization's appointments fetched with OrgBooksRequest, in one of two modes. Without
 * the enableLoad extra it acts as the registration message screen, with a history button that
 * opens another instance of itself with enableLoad true and the same orgId. In history mode the
 * title changes and load-more can be enabled. Paging sends the last shown row's create time and
 * face time as a cursor, not an offset. Tapping a row opens the outpatient or the registration
 * detail screen, depending on the appointment type.
 */
package com.zenvator.doctor.ui.msg.bookreg;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.http.request.ApiRequest;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gradetreat.OrgBooksRequest;
import com.zenvator.doctor.bean.db.MzBean;
import com.zenvator.doctor.adapter.BookHistoryAdapter;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.Appointment;
import com.zenvator.doctor.model.AppointmentInfo;
import com.zenvator.doctor.ui.msg.bookmz.BookMzDetailActivity;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

public class BookRegHistoryActivity extends BaseActivity {
    private TextView tvRight;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private BookHistoryAdapter adapter;
    /**
     * Mode flag from the intent; it is passed to every request and gates load-more.
     */
    private boolean enableLoad;
    /**
     * Forwarded to each request and to the history screen.
     */
    private String orgId;

    @Override
    protected void initViews() {
        tvRight = findViewById(R.id.tvRight);
        refreshLayout = findViewById(R.id.refreshLayout);
        listView = findViewById(R.id.list);
        EmptyLayout emptyLayout = findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.yb_book_no_data);
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected void initEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Appointment appointment = (Appointment) parent.getItemAtPosition(position);
                // Type 0 opens BookMzDetailActivity and types 1 and 3 open BookRegDetailActivity;
                // any other type does nothing.
                int apptType = appointment.getApptType();
                if (apptType==0){
                    Intent intent = new Intent(BookRegHistoryActivity.this, BookMzDetailActivity.class);
                    // Only a few fields are copied; the place becomes the address and the
                    // appointment id becomes mzId.
                    MzBean mzBean = new MzBean();
                    mzBean.setIsHour(appointment.getIsHour());
                    mzBean.setPatientName(appointment.getPatientName());
                    mzBean.setFaceTime(appointment.getFaceTime());
                    mzBean.setPatientId(appointment.getPatientId());
                    mzBean.setAddress(appointment.getPlace());
                    mzBean.setMzId(appointment.getId());
                    intent.putExtra("model", mzBean);
                    startActivity(intent);
                }else if (apptType==1||apptType==3){
                    Intent intent = new Intent(BookRegHistoryActivity.this, BookRegDetailActivity.class);
                    AppointmentInfo appointmentInfo = new AppointmentInfo();
                    // isHour becomes the time limit and faceTime the treat date, which
                    // BookRegDetailActivity formats before it reloads the record by id.
                    appointmentInfo.setTimeLimit(appointment.getIsHour());
                    appointmentInfo.setPatientName(appointment.getPatientName());
                    appointmentInfo.setTreatDate(appointment.getFaceTime());
                    appointmentInfo.setPatientId(appointment.getPatientId());
                    appointmentInfo.setPlace(appointment.getPlace());
                    appointmentInfo.setId(appointment.getId());
                    intent.putExtra("model", appointmentInfo);
                    startActivity(intent);
                }
            }
        });
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener()  {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadHistory(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadHistory(true, false);
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), BookRegHistoryActivity.class);
                intent.putExtra("enableLoad", true);
                intent.putExtra("orgId", orgId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        adapter = new BookHistoryAdapter(this, true);
        listView.setAdapter(adapter);
        Intent intent = getIntent();
        orgId = intent.getStringExtra("orgId");
        enableLoad = intent.getBooleanExtra("enableLoad", false);
        // History mode only sets the title; message mode also shows the history button.
        if (enableLoad) {
            setTitleRes(R.string.yb_book_history, true);
        } else {
            setTitleRes(R.string.msg_yygh, true);
            tvRight.setText(R.string.yb_book_history);
            tvRight.setVisibility(View.VISIBLE);
        }
        loadHistory(true, true);
    }

    /**
     * 获取预约记录
     */
    private void loadHistory(final boolean isRefresh, boolean isProgress) {
        OrgBooksRequest task = new OrgBooksRequest(this);
        // A refresh, or an empty list, sends empty cursor strings to get the first page.
        if (isRefresh || adapter.isEmpty()) {
            task.addOrgBookParams(enableLoad, orgId, "", "");
        } else {
            // The last row's createTime and faceTime tell the server where the next page starts.
            Appointment appointment = adapter.getLastItem();
            task.addOrgBookParams(enableLoad, orgId, appointment.getCreateTime(), appointment.getFaceTime());
        }
        task.setCallback(new ApiRequest.RequestCallback2<List<Appointment>>() {

            @Override
            public void onFailure(String code, String msg, int resultCode) {
                showShortToastText(msg);
                // The failed indicator is closed, either refresh or load-more, depending on which
                // one started.
                if (isRefresh) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(String code, String msg, List<Appointment> appointments) {
                if (isRefresh) {
                    // Rows are cleared only on success, so a failed refresh keeps the old list.
                    adapter.clear();
                }
                adapter.addAll(appointments);
                // Load-more needs history mode and at least 20 rows; in message mode even 35 rows
                // leave it off.
                refreshLayout.setEnableLoadMore(enableLoad && adapter.getCount() >= 20);
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                } else {
                    // Fewer than 20 new rows means the last page was reached.
                    if (appointments.size() < 20) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }

            }
        });
        task.executeWithProgress(isProgress);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refresh_list;
    }
}
