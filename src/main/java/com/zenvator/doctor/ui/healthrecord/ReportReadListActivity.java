/*
 * Shows the expert interpretations written for one report, with pull-to-refresh, paging and a
 * nested adapter that renders each row. initData reads the patient and report id extras, binds
 * ReportReadAdapter and starts the first load. loadReports fetches a page keyed by report, patient
 * and the last loaded interpretation id, then clears or appends rows and sets the load-more state
 * with the same 20-row rule as the report lists. If the server answers with error code 2010, the
 * screen closes and returns an isDelete flag to its caller. In each row the current user's own
 * interpretations hide the doctor block, and tapping the avatar opens that doctor's profile.
 */
package com.zenvator.doctor.ui.healthrecord;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.userconfig.UserConfig;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.model.InterReportDoctor;
import com.zenvator.doctor.api2.ReportInterListTask;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DoctorProfile;
import com.zenvator.doctor.ui.contacts.DoctorInfoActivity;
import com.zenvator.widget.EmptyLayout;
import app.http.request.ApiRequest;
import app.util.DateUtils;
import app.util.ImageLoader;

import java.util.List;

/**
 * 专家解读
 */
public class ReportReadListActivity extends BaseActivity {

    /**
     * Holds the loaded interpretations; its last item supplies the cursor for load-more.
     */
    private ReportReadAdapter adapter;

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private String reportId;
    private String patientId;

    @Override
    protected void initViews() {
        setTitleRes(R.string.yb_expert_opinion, true);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.list);

        EmptyLayout emptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.yb_no_read_report);
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        patientId = intent.getStringExtra("patientId");
        reportId = intent.getStringExtra("id");

        adapter = new ReportReadAdapter(this);
        listView.setAdapter(adapter);
        loadReports(true,true);
    }

    private void loadReports(final boolean isRefresh,boolean showProgress) {
        ReportInterListTask task = new ReportInterListTask(this);
        // An empty string asks for the first page; on load-more the adapter returns the last row's
        // interpretation id, or an empty string when nothing is loaded.
        String lastId = isRefresh ? "" : adapter.getLastReportInterId();
        task.requestReportInterList(reportId, patientId, lastId);
        task.setCallback(new ApiRequest.RequestCallback2<List<InterReportDoctor>>() {
            @Override
            public void onFailure(String tag, String errMsg, int errCode) {
                showShortToastText(errMsg);
                if (isRefresh){
                    refreshLayout.finishRefresh(false);
                }else {
                    refreshLayout.finishLoadMore(false);
                }
                // the report no longer exists
                if(errCode==2010){
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("isDelete",true);
                    setResult(RESULT_OK,resultIntent);
                    finish();
                }
            }

            @Override
            public void onSuccess(String tag, String orderNo, List<InterReportDoctor> response) {
                if (isRefresh){
                    adapter.clear();
                }
                adapter.addAll(response);
                // Load-more is enabled at 20 or more rows held: a first page of 20 keeps it on,
                // and a later page of, say, 4 rows ends paging through
                // finishLoadMoreWithNoMoreData.
                refreshLayout.setEnableLoadMore(adapter.getCount()>=20);
                if (isRefresh){
                    refreshLayout.finishRefresh();
                } else if(response.size()<20){//last page
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
        task.executeWithProgress(showProgress);
    }

    @Override
    protected void initEvents() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadReports(false,false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadReports(true,false);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refresh_list_divider_high;
    }

    /**
     * Renders each InterReportDoctor with a view holder. The layout id passed to the constructor
     * matters only to ArrayAdapter's own getView, which this class replaces with its own
     * inflation.
     */
    private class ReportReadAdapter extends ArrayAdapter<InterReportDoctor> {

        private LayoutInflater inflater;
        private UserConfig userSession;

        private ReportReadAdapter(Context context) {
            super(context, R.layout.item_report_read_detail);
            // The inflater and the user config instance are fetched once and reused for every row.
            inflater = LayoutInflater.from(context);
            userSession = UserConfig.getInstance();
        }

        /**
         * Supplies loadReports with its load-more cursor; the empty check avoids getItem(-1) when
         * no rows are loaded.
         */
        private String getLastReportInterId() {
            return isEmpty() ? "" : getItem(getCount() - 1).getReportInterId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only new rows are inflated, have their views looked up and are scaled by
            // AutoLayoutUtils; recycled rows reuse the holder in their tag and were scaled when
            // first created.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_report_read_detail, parent, false);
                holder.doctorInfoLayout = (LinearLayout) convertView.findViewById(R.id.ll_doctor_info);
                holder.headImage = (ImageView)convertView.findViewById(R.id.iv_head);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.hospitalText = (TextView) convertView.findViewById(R.id.tv_hospital);
                holder.roomText = (TextView) convertView.findViewById(R.id.tv_room);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
                holder.exportsText = (TextView) convertView.findViewById(R.id.tv_exports);
                holder.reportTimeText = (TextView) convertView.findViewById(R.id.tv_report_read_time);
                holder.summaryLabelText = (TextView) convertView.findViewById(R.id.tv_report_read_summary_label);
                holder.summaryText = (TextView) convertView.findViewById(R.id.tv_report_read_summary);
                convertView.setTag(holder);
                AutoLayoutUtils.layoutView(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final InterReportDoctor item = getItem(position);
            String doctorId = item.getDoctorId();
            // Compares the logged-in user's id with the author's id; a match means the row is the
            // user's own interpretation.
            boolean isMe = userSession.getUserValue("userId").equals(doctorId);
            // Both branches set the visibility and the label because a recycled row may carry the
            // other state; for example, a row reused from the user's own entry would otherwise
            // keep its doctor block hidden.
            if (isMe) {
                holder.doctorInfoLayout.setVisibility(View.GONE);
                holder.summaryLabelText.setText(R.string.report_read_my_summary_label);
            } else {
                holder.doctorInfoLayout.setVisibility(View.VISIBLE);
                holder.summaryLabelText.setText(R.string.report_read_summary_label);
                // The avatar URL is built from the doctor id, the constant 1 and the avatar value,
                // with yb_default_doctor as the placeholder.
                String url = userSession.getDownloadUrl(item.getDoctorId(), 1, item.getAvatar());
                ImageLoader.displayImage(holder.headImage, url, R.drawable.yb_default_doctor);
                holder.nameText.setText(item.getDoctorName());
                holder.hospitalText.setText(item.getHospitalName());
                String roomName = item.getRoomName();
                holder.roomText.setText(roomName);
                // An empty or null room name hides the room view, so no blank line is left.
                holder.roomText.setVisibility(TextUtils.isEmpty(roomName) ? View.GONE : View.VISIBLE);
                holder.exportsText.setText(item.getDoctorExports());
            }
            // Time, summary and title are set on every row, whoever wrote it.
            holder.reportTimeText.setText(DateUtils.formatRelativeString(item.getReportInterTime(),false));
            holder.summaryText.setText(item.getReportInterContent());
            holder.titleText.setText(item.getDoctorTitle());
            // A new listener is set on every bind so the click uses this row's item; a listener
            // left over from a recycled view would open the wrong doctor.
            holder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // The profile passed to DoctorInfoActivity carries only the doctor id.
                        DoctorProfile doctor = new DoctorProfile();
                        doctor.setId(item.getDoctorId());
                        Intent intent = new Intent(v.getContext(), DoctorInfoActivity.class);
                        intent.putExtra("doctor_bean", doctor);
                        intent.putExtra("desktop", false);
                        startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Caches a row's child views in the row's tag, so getView skips findViewById on recycled
         * rows.
         */
        private class ViewHolder {
            LinearLayout doctorInfoLayout;
            ImageView headImage;
            TextView nameText;
            TextView hospitalText;
            TextView roomText;
            TextView titleText;
            TextView exportsText;
            TextView reportTimeText;
            TextView summaryLabelText;
            TextView summaryText;
        }
    }
}
