/*
 * Shows one health record, fetched from the record ID and patient ID passed by the caller, and
 * links to three child screens: the report-read list, the approval history and the approval
 * editor. loadDetail fills every view, stores the response in detailBean and refreshes
 * recorderType. The action button does nothing until that first load has succeeded. Any child
 * screen that returns isDelete makes this screen close with the same data, with recorderType
 * added. An editor result updates the approval text at once and then reloads the record.
 */
package com.zenvator.doctor.ui.consult;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.api.patient.HealthRecordDetailRequest;
import com.zenvator.doctor.bean.HealthRecordBean;
import com.zenvator.doctor.ui.msg.reportread.ReportReadListActivity;
import com.zenvator.http.ApiCallbacks;
import com.zenvator.photopicker.PhotoGridActivity;
import com.zenvator.photopicker.PhotoGridAdapter;
import com.zenvator.utils.ConvertUtils;
import com.zenvator.utils.DateUtils;
import com.zenvator.widget.OnItemClickListener;

/**
 * One click handler serves three views and picks the branch by comparing view identity.
 */
public class HealthRecordDetailActivity extends YibaoActivity implements View.OnClickListener {

    /**
     * Holds the latest successful response. It stays null until the first load succeeds, which is
     * what the action button's guard checks.
     */
    private HealthRecordBean detailBean;

    private TextView checkTimeView;

    private TextView hospitalView;

    private TextView roomView;

    private TextView descView;

    private LinearLayout reportReadLayout;

    private LinearLayout reportReadItemLayout;

    private TextView reportCountView;

    private TextView typeView;

    private LinearLayout imageLayout;

    private GridView gridView;

    private PhotoGridAdapter photoAdapter;

    private LinearLayout approvaLayout;

    private Button actionButton;

    private String recordId;

    private String patientId;

    /**
     * Starts from the intent extra (0 when absent) and is overwritten by each successful load. It
     * is sent back to the caller with every isDelete result.
     */
    private int recorderType;

    private TextView approvaView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_health_record_detail;
    }

    @Override
    protected void initView() {
        checkTimeView = findViewById(R.id.tv_record_time);
        hospitalView = findViewById(R.id.tv_record_hostital);
        roomView = findViewById(R.id.tv_record_room);
        descView = findViewById(R.id.tv_record_desc);
        reportReadLayout = findViewById(R.id.ll_record_report_read);
        reportReadItemLayout = findViewById(R.id.ll_record_report_read_item);
        reportCountView = findViewById(R.id.tv_report_read_count);
        typeView = findViewById(R.id.tv_record_type);
        imageLayout = findViewById(R.id.ll_record_img);
        gridView = findViewById(R.id.gv_record);
        approvaLayout = findViewById(R.id.ll_record_approva);
        approvaView = findViewById(R.id.tv_record_approva);
        actionButton = findViewById(R.id.btn_record);
    }

    @Override
    protected void initData() {
        // Only taps whose view ID is R.id.mask open the viewer. The viewer receives the adapter's
        // whole picture list, not the tapped position.
        photoAdapter = new PhotoGridAdapter(this, 2, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (view.getId() == R.id.mask) {
                    Intent intent = new Intent(view.getContext(), PhotoGridActivity.class);
                    intent.putExtra("type", 3);
                    intent.putExtra("pictureList", photoAdapter.getPictures());
                    startActivity(intent);
                }
            }
        });
        gridView.setAdapter(photoAdapter);

        Intent intent = getIntent();
        // The title text is supplied by the caller, not by a string resource.
        initTitle(intent.getStringExtra("title"), true);

        recordId = intent.getStringExtra("id");
        patientId = intent.getStringExtra("patientId");
        recorderType = intent.getIntExtra("recorderType", 0);
        loadDetail();
    }

    @Override
    protected void initListener() {
        reportReadItemLayout.setOnClickListener(this);
        approvaLayout.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Request codes 100, 101 and 102 identify the child screen in onActivityResult. Only 102
        // gets handling beyond the shared isDelete path.
        if (v == reportReadItemLayout) {
            Intent intent = new Intent(this, ReportReadListActivity.class);
            intent.putExtra("id", recordId);
            intent.putExtra("patientId", patientId);
            startActivityForResult(intent, 100);
        } else if (v == approvaLayout) {
            Intent approvIntent = new Intent(this, HealthRecordApprovaListActivity.class);
            approvIntent.putExtra("patientId", patientId);
            approvIntent.putExtra("healthRecordId", recordId);
            startActivityForResult(approvIntent, 101);
        } else if (v == actionButton) {
            // Before the first successful load there is no approval ID to pass on, so the tap is
            // ignored.
            if (detailBean == null) return;
            Intent intent = new Intent(this, HealthRecordApprovaActivity.class);
            // Passes the text currently displayed, not the bean's field. A value applied earlier
            // from a 102 result is what goes out.
            intent.putExtra("content", approvaView.getText().toString());
            intent.putExtra("patientId", patientId);
            intent.putExtra("healthRecordId", recordId);
            intent.putExtra("approvaId", detailBean.getApprovaId());
            startActivityForResult(intent, 102);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, and results that carry no data, are ignored for every request code.
        if (resultCode != RESULT_OK || data == null) return;
        boolean deleteRecord = data.getBooleanExtra("isDelete", false);
        // An isDelete from any child screen closes this screen. The recorder type is added to
        // the data first.
        if (deleteRecord) {
            data.putExtra("recorderType", recorderType);
            setResult(RESULT_OK, data);
            finish();
        } else if (requestCode == 102) {
            String approvaText = data.getStringExtra("content");
            if (!TextUtils.isEmpty(approvaText)) {
                approvaView.setText(approvaText);
                approvaView.setVisibility(View.VISIBLE);
            } else
                approvaView.setVisibility(View.GONE);
            loadDetail();
        }
    }


    private void loadDetail() {
        HealthRecordDetailRequest request = new HealthRecordDetailRequest(this);
        request.setParams(recordId, patientId);
        request.setOnResultCallback(new ApiCallbacks.ResultCallback<HealthRecordBean>() {
            @Override
            public void onSuccess(String tag, String message, HealthRecordBean beanResult) {
                detailBean = beanResult;
                // Keeps recorderType current, so a later isDelete result reports the server's
                // value rather than the intent extra.
                recorderType = detailBean.getRecorderType();
                checkTimeView.setText(DateUtils.formatDate(detailBean.getCheckTime()));
                hospitalView.setText(detailBean.getHospitalName());
                roomView.setText(detailBean.getRoomName());
                String desc = detailBean.getDescripiton();
                // An empty description shows the placeholder string; the view is never hidden.
                descView.setText(TextUtils.isEmpty(desc) ? getString(R.string.yb_wu) : desc);
                descView.setVisibility(View.VISIBLE);

                String reportCount = detailBean.getReportCount();
                // The count arrives as a string and is parsed with a default of 0. "3" shows the
                // section with "3", while "0", "" or non-numeric text hides it.
                if (ConvertUtils.toInt(reportCount, 0) > 0) {
                    reportCountView.setText(reportCount);
                    reportReadLayout.setVisibility(View.VISIBLE);
                } else {
                    reportReadLayout.setVisibility(View.GONE);
                }

                typeView.setText(detailBean.getHealthRecordName());

                String approvaContent = detailBean.getApprovaContent();
                if (!TextUtils.isEmpty(approvaContent)) {
                    approvaView.setText(approvaContent);
                    approvaView.setVisibility(View.VISIBLE);
                } else
                    approvaView.setVisibility(View.GONE);

                photoAdapter.setPictures(detailBean.getPicList());
                // The image section is hidden whenever the adapter holds no pictures after the new
                // list is set.
                imageLayout.setVisibility(photoAdapter.getCount() <= 0 ? View.GONE : View.VISIBLE);

            }

            @Override
            public void onFailure(String tag, String message, int errorCode) {
                showToast(message);
                // Error 2010 closes this screen like an isDelete from a child. recorderType here
                // is the last known value, from the intent or an earlier load.
                if (errorCode == 2010) {
                    Intent intent = new Intent();
                    intent.putExtra("isDelete", true);
                    intent.putExtra("recorderType", recorderType);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // Every load, including the reload after an edit, passes true to execute.
        request.execute(true);
    }
}
