/*
 * Shows a patient's profile: sex, marital status, height, weight, age, birthplace and four medical
 * history texts. The PatientBean passed in the intent is rendered first. A request by that bean's
 * ID then replaces it, and the screen is rendered again. showPatientInfo maps each field to its
 * view and adds unit suffixes only to non-empty values. The four history sections start hidden,
 * and showHistory only reveals the ones that have text.
 */
package com.zenvator.doctor.ui.consult;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.api.patient.PatientDetailRequest;
import com.zenvator.doctor.bean.PatientBean;
import com.zenvator.http.ApiCallbacks;
import com.zenvator.utils.ConvertUtils;
import com.zenvator.utils.LogUtils;
import com.zenvator.widget.LabelTextView;

/**
 * 描述:患者信息详情
 */
public class PatientMoreDetailActivity extends YibaoActivity {

    private PatientBean patientBean;
    private LabelTextView birthdayView;
    private LabelTextView sexView;
    private LabelTextView marriageView;
    private LabelTextView heightView;
    private LabelTextView weightView;
    private LabelTextView nativePlaceView;
    private TextView pastHistoryView;
    private View pastHistoryLine;
    private TextView personHistoryView;
    private View personHistoryLine;
    private TextView marriageHistoryView;
    private View marriageHistoryLine;
    private TextView familyHistoryView;
    private View familyHistoryLine;
    /**
     * These four text fields are reassigned on every render and read only inside showPatientInfo.
     */
    private String marriageText = "";
    private String heightText = "";
    private String weightText = "";
    private String ageText = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patient_more_detail;
    }

    @Override
    protected void initView() {
        initTitle(R.string.yb_detail_info, true);
        birthdayView = (LabelTextView) findViewById(R.id.ltv_birthday);
        sexView = (LabelTextView) findViewById(R.id.ltv_sex);
        marriageView = (LabelTextView) findViewById(R.id.ltv_marriage);
        heightView = (LabelTextView) findViewById(R.id.ltv_height);
        weightView = (LabelTextView) findViewById(R.id.ltv_weight);
        nativePlaceView = (LabelTextView) findViewById(R.id.ltv_native_place);
        pastHistoryView = (TextView) findViewById(R.id.tv_past_history_des);
        // Each history text starts hidden. showHistory only ever shows it, so once revealed a
        // section stays visible even if a later load returns empty text.
        pastHistoryView.setVisibility(View.GONE);
        pastHistoryLine = findViewById(R.id.line_past);
        personHistoryView = (TextView) findViewById(R.id.tv_person_history_des);
        personHistoryView.setVisibility(View.GONE);
        personHistoryLine = findViewById(R.id.line_person);
        marriageHistoryView = (TextView) findViewById(R.id.tv_marriage_history_des);
        marriageHistoryView.setVisibility(View.GONE);
        marriageHistoryLine = findViewById(R.id.line_marriage);
        familyHistoryView = (TextView) findViewById(R.id.tv_family_history_des);
        familyHistoryView.setVisibility(View.GONE);
        familyHistoryLine = findViewById(R.id.line_family);
    }

    @Override
    protected void initData() {
        // The bean from the caller is rendered right away, before the detail request returns.
        patientBean = (PatientBean) getIntent().getSerializableExtra("userBean");
        showPatientInfo();
        loadPatient();
    }

    @Override
    protected void initListener() {

    }

    /**
     * 查询病人详细信息
     */
    private void loadPatient() {
        PatientDetailRequest request = new PatientDetailRequest(this);
        // The request uses the ID of the bean passed in the intent.
        request.setParams(patientBean.getId());
        LogUtils.d("PatientMoreDetail","loadData:patientID" + " " + patientBean.getId());

        request.setOnResultCallback(new ApiCallbacks.ResultCallback<PatientBean>() {
            @Override
            public void onSuccess(String tag, String message, PatientBean bean) {
                // The response replaces the whole bean, and every view is filled again from it.
                patientBean = bean;
                showPatientInfo();
            }

            @Override
            public void onFailure(String tag, String message, int errorCode) {
                showToast(message);
            }
        });
        request.execute(true);
    }

    /**
     * 显示患者详情信息
     */
    private void showPatientInfo() {
        // With no bean, nothing is rendered and the views keep whatever they show.
        if (patientBean == null) return;
        sexView.setText(ConvertUtils.getSexText(this, patientBean.getSex()));
        marriageText = patientBean.getIsmarry();
        if (!TextUtils.isEmpty(marriageText))
            marriageView.setText(marriageText.equals("0") ? R.string.yb_married : R.string.yb_unmarried);
        nativePlaceView.setText(patientBean.getBirthAddress());

        heightText = patientBean.getHeight();
        // The unit is appended only when a value exists: "170" becomes "170" followed by the cm
        // string, and empty becomes "". The same pattern applies to weight and age.
        heightView.setText(TextUtils.isEmpty(heightText) ? "" : heightText
                + getResources().getText(R.string.yb_cm));
        weightText = patientBean.getWeight();
        weightView.setText(TextUtils.isEmpty(weightText) ? "" : weightText
                + getResources().getText(R.string.yb_kg));
        ageText = patientBean.getAge();
        // The age value, with its suffix, goes into birthdayView.
        birthdayView.setText(TextUtils.isEmpty(ageText) ? "" : ageText
                + getResources().getText(R.string.yb_age));
        showHistory(pastHistoryView, pastHistoryLine, patientBean.getPastHistory());
        showHistory(personHistoryView, personHistoryLine, patientBean.getPersionHsitory());
        // The marriage-history section is filled from getObstericalHistory.
        showHistory(marriageHistoryView, marriageHistoryLine, patientBean.getObstericalHistory());
        showHistory(familyHistoryView, familyHistoryLine, patientBean.getFamilyHistory());
    }

    /**
     * Shows both the text and its divider line only when the text is non-empty. Empty text leaves
     * both views as they were.
     */
    private void showHistory(TextView historyView, View lineView, String historyText) {
        if (!TextUtils.isEmpty(historyText)) {
            historyView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            historyView.setText(historyText);
        }
    }
}
