/*
 * Shows a referred patient and offers follow-up actions. initData builds a partial PatientInfo
 * from the "patientId" and "patientName" extras and draws it at once. loadPatientInfo then fetches
 * the full record and redraws it, adding sex and age. The shared patient field supplies the id,
 * name and avatar passed on by each button, so a tap made before the reply uses the partial
 * values.
 */
package com.zenvator.doctor.ui.msg.zz;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.http.request.ApiRequest;
import app.util.DeviceUtils;
import app.util.ImageLoader;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api2.PatientSimpleInfoTask;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.PatientInfo;
import com.zenvator.doctor.ui.consult.SendPatientMsgActivity;
import com.zenvator.doctor.ui.healthrecord.HealthRecordHomeActivity;
import com.zenvator.doctor.ui.msg.bookmz.AddBookMzActivity;

/**
 * 转诊患者详情
 */
public class ZzMsgDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts as a stub filled from the intent extras and is replaced wholesale by the server's
     * PatientInfo on success.
     */
    private PatientInfo patient;

    private ImageView avatarView;
    private TextView nameView;
    private TextView sexView;
    private TextView ageView;
    private TextView healthRecordView;
    private Button noticeButton;
    private Button interviewButton;

    /**
     * 获取患者详情
     */
    private void loadPatientInfo() {
        // The request uses the stub's id. On failure a toast shows the server message and the stub
        // stays, so sex and age are never filled in.
        PatientSimpleInfoTask task = new PatientSimpleInfoTask(this);
        task.requestPatientSimpleInfo(patient.getPatientId());
        task.setCallback(new ApiRequest.RequestCallback2<PatientInfo>() {
            @Override
            public void onFailure(String requestId, String apiMsg, int statusCode) {
                showShortToastText(apiMsg);
            }

            @Override
            public void onSuccess(String requestId, String apiMsg, PatientInfo bean) {
                patient = bean;
                refreshPatientView(true);
            }
        });
        task.executeWithProgress(true);
    }

    /**
     * 刷新患者详情
     */
    private void refreshPatientView(boolean hasDetail) {
        // The avatar URL is built from the patient id and avatar field; yb_default_patient is
        // passed to the loader alongside it.
        String downloadUrl = getUserManager().getDownloadUrl(patient.getPatientId(), 0,
                patient.getAvatar());
        ImageLoader.load(avatarView, downloadUrl, R.drawable.yb_default_patient);
        nameView.setText(patient.getPatientName());
        // hasDetail is false on the first call from initData, so the sex and age views keep their
        // layout contents until the server record arrives.
        if (hasDetail) {
            sexView.setText(DeviceUtils.formatSex(this, patient.getSex()));
            ageView.setText(getString(R.string.yb_param_age, patient.getAge()));
        }

        // 关系为 0、1、2、5 时显示健康档案入口
        if ("0".equals(patient.getRelation())
                || "1".equals(patient.getRelation())
                || "2".equals(patient.getRelation())
                || "5".equals(patient.getRelation())) {
            // Uses INVISIBLE rather than GONE, so the entry keeps its space in the title bar. For
            // example, relation "5" shows it and relation "3" hides it.
            healthRecordView.setVisibility(View.VISIBLE);
        } else {
            healthRecordView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_referral_patient_details;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        patient = new PatientInfo();
        patient.setPatientId(intent.getStringExtra("patientId"));
        patient.setPatientName(intent.getStringExtra("patientName"));
        // 刷新基本信息
        refreshPatientView(false);

        // Runs after the first draw, so the name from the intent is on screen before the reply.
        loadPatientInfo();
    }

    @Override
    protected void initEvents() {
        healthRecordView.setOnClickListener(this);
        noticeButton.setOnClickListener(this);
        interviewButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in initViews. The messaging screen
        // also gets the avatar, the appointment screen gets id and name, and the health-record
        // screen gets only the id.
        if (v == noticeButton) {
            Intent intent = new Intent(this, SendPatientMsgActivity.class);
            intent.putExtra("patientId", patient.getPatientId());
            intent.putExtra("patientName", patient.getPatientName());
            intent.putExtra("patientAvatar", patient.getAvatar());
            startActivity(intent);
        } else if (v == interviewButton) {
            Intent intent = new Intent(this, AddBookMzActivity.class);
            intent.putExtra("patientId", patient.getPatientId());
            intent.putExtra("patientName", patient.getPatientName());
            startActivity(intent);
        } else if (v == healthRecordView) {
            Intent intent = new Intent(this, HealthRecordHomeActivity.class);
            intent.putExtra("patientId", patient.getPatientId());
            startActivity(intent);
        }
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.patient_info, true);
        // The health-record entry is the title bar's right-hand text view, relabelled here;
        // refreshPatientView and onClick both use this field.
        healthRecordView = (TextView) findViewById(R.id.tvRight);
        healthRecordView.setText(R.string.yb_health_record);
        avatarView = (ImageView) findViewById(R.id.iv_head);
        nameView = (TextView) findViewById(R.id.tv_name);
        sexView = (TextView) findViewById(R.id.tv_sex);
        ageView = (TextView) findViewById(R.id.tv_age);
        noticeButton = (Button) findViewById(R.id.btn_notice);
        interviewButton = (Button) findViewById(R.id.btn_interview);
    }
}
