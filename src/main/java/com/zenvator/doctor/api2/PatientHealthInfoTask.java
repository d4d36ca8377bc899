/*
 * Fetches a patient's health information and returns it as a PatientInfo filled through putInfo.
 * Twelve response keys are each copied as a string under the same name, from currentResult to
 * persionHistory. Keys keep the response's spelling, such as obstericalHistory and persionHistory,
 * so anything that reads these entries must use exactly those names.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.PatientInfo;
import org.json.JSONObject;

/**
 * 获取患者健康信息任务
 */
public class PatientHealthInfoTask extends ApiRequest<PatientInfo> {

    public PatientHealthInfoTask(Context context) {
        super(context, "ip_port", "api-web/", "v39/doctor/healthInfo/patient/info");
    }

    /**
     * 请求患者信息
     *
     * @param patientId
     *      患者id
     */
    public void requestPatientHealthInfo(String patientId) {
        putString("patientId", patientId);
    }

    @Override
    protected void onFailure(String code, String data, String time, String message) {
        dispatchFailure(time, message, 2001);
    }

    @Override
    protected void onSuccess2(String code, String data, String time, String message) {
        try {
            PatientInfo pi = new PatientInfo();
            JSONObject json = new JSONObject(data);

            // Unlike the other patient tasks, nothing here uses the typed setters; every value,
            // including age, height and weight, is stored as a string entry.
            pi.putInfo("currentResult",JsonUtils.getString(json, "currentResult"));
            pi.putInfo("drugAllergy",JsonUtils.getString(json, "drugAllergy"));

            pi.putInfo("age",JsonUtils.getString(json, "age"));
            pi.putInfo("sex",JsonUtils.getString(json, "sex"));
            pi.putInfo("isMarry",JsonUtils.getString(json, "isMarry"));
            pi.putInfo("height",JsonUtils.getString(json, "height"));
            pi.putInfo("weight",JsonUtils.getString(json, "weight"));
            pi.putInfo("birthAddress",JsonUtils.getString(json, "birthAddress"));

            pi.putInfo("obstericalHistory",JsonUtils.getString(json, "obstericalHistory"));
            pi.putInfo("familyHistory",JsonUtils.getString(json, "familyHistory"));
            pi.putInfo("pastHistory",JsonUtils.getString(json, "pastHistory"));
            pi.putInfo("persionHistory",JsonUtils.getString(json, "persionHistory"));

            dispatchSuccess(time, message, pi);
        } catch (Exception e) {
            // Catching Exception means a non-object body or any runtime error while reading is
            // reported as failure 2001 with an empty message.
            Logger.e(e);
            dispatchFailure(time, "", 2001);
        }
    }
}
