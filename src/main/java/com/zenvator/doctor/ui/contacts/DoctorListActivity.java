/*
 * Shows a pageable list of doctors, where the "from" extra chooses which of five request types
 * builds the query and which other extras it reads. initViews must run before initData and
 * initEvents, because both use the views it finds. The first load in initData shows a progress
 * dialog. Refresh and load-more call loadDoctors again, and every request reports to its own
 * DoctorListCallback, which clears or appends the adapter and settles the refresh layout. A tapped
 * doctor is returned to the caller as "doctor_bean", either directly or after a confirm dialog, or
 * is opened in DoctorInfoActivity, whose OK result is passed back up.
 */
package com.zenvator.doctor.ui.contacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import app.dialog.picker.MessageDialog;

import app.http.request.ApiRequest;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.adapter.DoctorAdapter;
import com.zenvator.doctor.api3.DoctorByRoomNameTask;
import com.zenvator.doctor.api3.DoctorByRoomTask;
import com.zenvator.doctor.api3.DoctorListTask;
import com.zenvator.doctor.gradetreat.ColleagueDoctorRequest;
import com.zenvator.doctor.gradetreat.RoomDoctorListRequest;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DoctorProfile;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

/**
 * 科室医生列表
 */
public class DoctorListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;

    private DoctorAdapter adapter;

    /**
     * Read once in initData from the "from" extra. It selects the request in loadDoctors, turns
     * off load-more for "SearchRoomFragment" and makes onItemClick return at once for
     * "tieredMedical"; a null or unknown value sends no request at all.
     */
    private String source;//来源

    @Override
    protected void initData() {
        adapter = new DoctorAdapter(this);
        listView.setAdapter(adapter);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title, true);
        }
        source = getIntent().getStringExtra("from");
        loadDoctors(true, true);
    }

    /**
     * A refresh always asks for page 1; a load-more derives the next page from the rows already
     * shown, e.g. 40 rows gives 1 + 40 / 20 = page 3.
     */
    public void loadDoctors(final boolean isRefresh, boolean showProgress) {
        int page = 1;
        if (!isRefresh) {
            int size = adapter.getCount();
            // Must stay equal to the 20 used in onSuccess to decide whether more pages exist.
            int pageSize = 20;
            page = page + (size / pageSize);
        }
        if ("icd".equals(source)) {
            // 疾病医生列表
            String icdId = getIntent().getStringExtra("icdId");
            DoctorListTask task = new DoctorListTask(this);
            task.requestDoctorList(page, icdId);
            task.setCallback(new DoctorListCallback(isRefresh));
            task.executeWithProgress(showProgress);
        } else if ("room".equals(source)) {// 科室医生列表
            // This source sends the screen title extra as the room name.
            String title = getIntent().getStringExtra("title");
            DoctorByRoomNameTask task = new DoctorByRoomNameTask(this);
            task.setPageAndRoomName(page, title);
            task.setCallback(new DoctorListCallback(isRefresh));
            task.executeWithProgress(showProgress);
        } else if ("SearchRoomFragment".equals(source)) {// 科室医生列表
            String roomId = getIntent().getStringExtra("id");
            String hospitalId = getIntent().getStringExtra("hosid");
            // No page number is passed here, so every load of this source is the same list;
            // onSuccess disables load-more for it.
            DoctorByRoomTask task = new DoctorByRoomTask(this);
            task.setHospitalAndRoomIds(hospitalId, roomId);
            task.setCallback(new DoctorListCallback(isRefresh));
            task.executeWithProgress(showProgress);
        } else if ("SelectRecommendDoctorActivity".equals(source)) {// 同事医生列表
            String orgId = getIntent().getStringExtra("orgId");
            ColleagueDoctorRequest request = new ColleagueDoctorRequest(this);
            String patientId = getIntent().getStringExtra("patientId");
            request.addColleagueParams(page, orgId, patientId);
            request.setCallback(new DoctorListCallback(isRefresh));
            request.executeWithProgress(showProgress);
        } else if ("tieredMedical".equals(source)) {// 科室医生列表
            String orgId = getIntent().getStringExtra("orgId");
            String roomId = getIntent().getStringExtra("roomId");
            String doctorId = getIntent().getStringExtra("doctorId");
            RoomDoctorListRequest request = new RoomDoctorListRequest(this);
            request.queryRoomDoctors(page, orgId, roomId, doctorId);
            request.setCallback(new DoctorListCallback(isRefresh));
            request.executeWithProgress(showProgress);
        }
    }

    @Override
    protected void initEvents() {
        // onLoadMore appends the next page and onRefresh reloads from page 1. Neither shows a
        // progress dialog, unlike the first load in initData.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                loadDoctors(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                loadDoctors(true, false);
            }
        });
        listView.setOnItemClickListener(this);
    }

    /**
     * One instance per request, remembering whether that request was a refresh, so a late reply
     * still ends the right kind of animation.
     */
    private class DoctorListCallback implements ApiRequest.RequestCallback2<List<DoctorProfile>> {
        private boolean isRefresh;

        private DoctorListCallback(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        public void onSuccess(String flag, String msg, List<DoctorProfile> response) {
            // A refresh replaces the list; a load-more appends to it.
            if (isRefresh) {
                adapter.clear();
            }
            adapter.addAll(response);
            boolean isEnable = true;
            // Load-more stays on only while at least 20 rows are shown and the source is paged,
            // e.g. a first page of 12 doctors turns it off.
            if ("SearchRoomFragment".equals(source) || adapter.getCount() < 20) {
                isEnable = false;
            }
            refreshLayout.setEnableLoadMore(isEnable);
            if (isRefresh) {
                refreshLayout.finishRefresh();
            } else {
                // A load-more page shorter than 20 means the end was reached, e.g. 7 rows calls
                // finishLoadMoreWithNoMoreData; exactly 20 leaves more pages possible.
                if (response.size() < 20) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        }

        @Override
        public void onFailure(String flag, String msg, int errorCode) {
            showShortToastText(msg);
            if (isRefresh) {
                refreshLayout.finishRefresh(false);
            } else {
                refreshLayout.finishLoadMore(false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DoctorProfile doctor = (DoctorProfile) parent.getItemAtPosition(position);
        // In this mode the tap returns the doctor to the caller with no dialog.
        if ("tieredMedical".equals(source)) {
            Intent data = new Intent();
            data.putExtra("doctor_bean", doctor);
            setResult(RESULT_OK, data);
            finish();
        } else {
            boolean needRecommend = getIntent().getBooleanExtra("needRecommend", false);
            boolean isFromDyfz = getIntent().getBooleanExtra("isFromDYFZ", false);
            // When a recommendation is needed, the choice is confirmed first; isFromDYFZ only
            // selects the dialog title.
            if (needRecommend) {//转诊或者分诊
                String title = getString(isFromDyfz ? R.string.note_dy : R.string.note_zz);
                // 确定转诊
                String content = getString(R.string.recommend_affirm_content, doctor.getName());
                MessageDialog.showDialog(DoctorListActivity.this, title, content, getString(R.string.yb_cancel),
                        getString(R.string.recommend_affirm), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // The list stops taking clicks before the result is set and
                                    // the screen finishes.
                                    parent.setClickable(false);
                                    Intent data = new Intent();
                                    data.putExtra("doctor_bean", doctor);
                                    setResult(RESULT_OK, data);
                                    finish();
                                }
                            }
                        });
            } else {
                // Otherwise the profile is opened with needRecommend forced to false and the
                // caller's patientId passed along; onActivityResult handles its answer.
                Intent intent = new Intent(DoctorListActivity.this, DoctorInfoActivity.class);
                intent.putExtra("doctor_bean", doctor);
                intent.putExtra("needRecommend", false);
                intent.putExtra("patientId", getIntent().getStringExtra("patientId"));
                startActivityForResult(intent, 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK from the detail screen is forwarded unchanged to this screen's caller and closes
        // it; any other result keeps the list open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.meidcal_doctor_list, true);
        refreshLayout = findViewById(R.id.refreshLayout);
        listView = findViewById(R.id.list);
        EmptyLayout emptyLayout = findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.yb_no_data_doctor);
        // The empty layout shows whenever the adapter has no rows, including before the first
        // reply.
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refresh_list;
    }

}
