/*
 * Sends a doctor id and a patient id to doctor/transfer/recommendDoctor; both values are added
 * through setDoctorAndPatientId after construction.
 */
package com.zenvator.doctor.api3;

import android.content.Context;

import app.http.request.ApiRequest;

/**
 * 推荐医生给患者
 */
public class RecommendDoctorTask extends ApiRequest {
    public RecommendDoctorTask(Context context) {
        super(context, "ip_port", "api-web/", "doctor/transfer/recommendDoctor");
    }

    /**
     * Both ids are added together in this one call, and neither key is added anywhere else in the
     * class.
     */
    public void setDoctorAndPatientId(String doctorId, String patientId) {
        putString("doctorId", doctorId);
        putString("patientId", patientId);
    }

    @Override
    protected void onFailure(String requestUrl, String result, String code, String msg) {
    }

    @Override
    protected void onSuccess2(String requestUrl, String result, String code, String msg) {
    }
}
