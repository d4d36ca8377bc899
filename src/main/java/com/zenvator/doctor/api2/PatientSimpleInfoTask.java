/*
 * Fetches a short patient profile and returns it as a PatientInfo built from the response's
 * patient object. Unlike PatientDetailTask, a missing patient object is treated as failure. In
 * that case the caller gets code 2001 with an empty message, the same as for a parse error.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.PatientInfo;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取患者简要信息
 */
public class PatientSimpleInfoTask extends ApiRequest<PatientInfo> {

    public PatientSimpleInfoTask(Context context) {
        super(context, "ip_port", "api-web/", "doctor/patient/simpleInfo");
    }

    /**
     * 请求患者简要信息
     *
     * @param patientId
     *      患者id
     */
    public void requestPatientSimpleInfo(String patientId) {
        putString("patientId", patientId);
    }

    @Override
    protected void onFailure(String code, String data, String time, String message) {
        dispatchFailure(time, message, 2001);
    }

    @Override
    protected void onSuccess2(String code, String data, String time, String message) {
        try {
            JSONObject followUpJo = JsonUtils.getJSONObject(new JSONObject(data), "patient");
            if (followUpJo != null) {
                PatientInfo patientInfo = new PatientInfo();
                // All eight fields are read as strings, including age, sex, attention and
                // relation; the remark comes from the key reMark.
                patientInfo.setPatientId(JsonUtils.getString(followUpJo, "patientId"));
                patientInfo.setPatientName(JsonUtils.getString(followUpJo, "patientName"));
                patientInfo.setAvatar(JsonUtils.getString(followUpJo, "avatar"));
                patientInfo.setAge(JsonUtils.getString(followUpJo, "age"));
                patientInfo.setSex(JsonUtils.getString(followUpJo, "sex"));
                patientInfo.setAttention(JsonUtils.getString(followUpJo, "attention"));
                patientInfo.setRelation(JsonUtils.getString(followUpJo, "relation"));
                patientInfo.setRemark(JsonUtils.getString(followUpJo, "reMark"));

                dispatchSuccess(time, message, patientInfo);
            } else {
                // A response object with no patient entry yields no partial PatientInfo; the
                // caller gets failure 2001 with an empty message instead.
                dispatchFailure(time, "", 2001);
            }
        } catch (JSONException e) {
            Logger.e(e);
            dispatchFailure(time, "", 2001);
        }
    }
}
