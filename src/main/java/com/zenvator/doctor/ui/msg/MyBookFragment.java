/*
 * Shows the doctor's appointments fetched by AppointmentListTask, with today's day of month in a
 * header that opens a calendar. The list reloads on first setup, on pull-to-refresh, on the empty
 * view's retry, and whenever either of two registered broadcasts arrives. Each successful load
 * replaces the adapter's contents entirely, and a failure leaves the old items shown. Tapping a
 * row copies the Appointment into MzBean or AppointmentInfo, depending on its type, and opens the
 * matching detail activity. initListeners registers the broadcast receiver, and onDestroy
 * unregisters it.
 */
package com.zenvator.doctor.ui.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.userconfig.UserConfig;
import app.http.request.ApiRequest;
import app.util.DateUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zenvator.base.BaseFragment;
import com.zenvator.doctor.adapter.BookHistoryAdapter;
import com.zenvator.doctor.api.AppointmentListTask;
import com.zenvator.doctor.bean.db.MzBean;
import com.zenvator.doctor.model.Appointment;
import com.zenvator.doctor.model.AppointmentInfo;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.consult.MZCalendarActivity;
import com.zenvator.doctor.ui.msg.bookmz.BookMzDetailActivity;
import com.zenvator.doctor.ui.msg.bookreg.BookRegDetailActivity;
import com.zenvator.widget.EmptyLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 我的预约
 */
public class MyBookFragment extends BaseFragment {

    private ListView listView;
    private BookHistoryAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Shown in place of the list whenever the adapter holds no items.
     */
    private EmptyLayout emptyLayout;

    private LinearLayout dateLayout;
    private TextView dateText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_book;
    }

    @Override
    protected void initViews() {
        refreshLayout = (SmartRefreshLayout) findView(R.id.refreshLayout);
        // The list and the empty view are looked up inside the refresh layout, not the fragment
        // root.
        listView = refreshLayout.findViewById(R.id.list);
        emptyLayout = refreshLayout.findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.yb_book_no_data);
        listView.setEmptyView(emptyLayout);

        dateLayout = (LinearLayout) findView(R.id.ll_date);
        dateText = (TextView) findView(R.id.tv_curr_date);
    }

    @Override
    protected void initListeners() {
        // Pattern "dd" gives a two-digit day, for example "05" on the fifth.
        dateText.setText(formatDate(new Date(), "dd"));
        adapter = new BookHistoryAdapter(getContext(), false);
        listView.setAdapter(adapter);
        IntentFilter filter = new IntentFilter();
        // Two actions trigger a reload: this fixed push action and the push action UserConfig
        // returns for type 22.
        filter.addAction("com.zenvator.doctor.gyt.push.mz.success");
        filter.addAction(UserConfig.getPushAction(22));
        // Registered on the fragment's context; onDestroy unregisters the same receiver.
        getContext().registerReceiver(refreshReceiver, filter);
        loadAppointments(true);
    }

    //刷新接收器
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every matching broadcast reloads the full list with the progress indicator shown.
            loadAppointments(true);
        }
    };
    /**
     * Formats in DateUtils' calendar and time zone, so the day follows DateUtils.timeZone, not the
     * device default.
     */
    private String formatDate(Date date, String pattern) {
        Calendar c = DateUtils.getCalendar();
        c.setTime(date);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        simpleDateFormat.setTimeZone(DateUtils.timeZone);
        return simpleDateFormat.format(c.getTime());
    }

    /**
     * Pull-to-refresh passes false because the refresh header is already visible; every other
     * caller passes true.
     */
    private void loadAppointments(boolean isShowProgress) {
        AppointmentListTask task = new AppointmentListTask(getContext());
        task.setIsAll(false);
        task.setCallback(new ApiRequest.RequestCallback2<List<Appointment>>() {
            @Override
            public void onFailure(String api, String msg, int code) {
                showToast(msg);
                // Marks the refresh as failed and ends it, leaving the previous items in the
                // adapter.
                refreshLayout.finishRefresh(false);
            }

            @Override
            public void onSuccess(String url, String msg, List<Appointment> list) {
                // Clearing first means the list shows only the latest response; an empty list
                // brings up the empty view.
                adapter.clear();
                // The first callback argument is handed to setCompareTime before the items are
                // added.
                adapter.setCompareTime(url);
                adapter.addAll(list);
                refreshLayout.finishRefresh();
            }
        });
        task.setOnPostRequestListener(new ApiRequest.PostRequestListener() {
            @Override
            public void onCancel() {
                // After a cancelled request, the empty view is redrawn.
                emptyLayout.invalidate();
            }
        });
        task.executeWithProgress(isShowProgress);
    }

    @Override
    protected void initData() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Appointment item = (Appointment) adapterView.getItemAtPosition(i);
                int bookType = item.getApptType();
                Intent intent = null;
                // Type 0 goes to BookMzDetailActivity and types 1 or 3 go to
                // BookRegDetailActivity; any other type leaves intent null, so nothing opens.
                if (bookType == 0) {
                    intent = new Intent(getContext(), BookMzDetailActivity.class);
                    MzBean model = new MzBean();
                    model.setIsHour(item.getIsHour());
                    model.setPatientName(item.getPatientName());
                    model.setFaceTime(item.getFaceTime());
                    model.setPatientId(item.getPatientId());
                    model.setAddress(item.getPlace());
                    model.setMzId(item.getId());
                    intent.putExtra("model", model);
                } else if (bookType == 1 || bookType == 3) {
                    intent = new Intent(getContext(), BookRegDetailActivity.class);
                    AppointmentInfo model = new AppointmentInfo();
                    // Field names differ between the two models: isHour becomes timeLimit,
                    // faceTime becomes treatDate, and place stays place.
                    model.setTimeLimit(item.getIsHour());
                    model.setPatientName(item.getPatientName());
                    model.setTreatDate(item.getFaceTime());
                    model.setPatientId(item.getPatientId());
                    model.setPlace(item.getPlace());
                    model.setId(item.getId());
                    intent.putExtra("model", model);
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // The date header always opens the calendar screen, whatever the list shows.
                intent = new Intent(getContext(), MZCalendarActivity.class);
                startActivity(intent);
            }
        });
        // 刷新监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
                loadAppointments(false);
            }
        });
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying from the empty view reloads with the progress indicator shown.
                loadAppointments(true);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initListeners.
        getContext().unregisterReceiver(refreshReceiver);
    }

}
