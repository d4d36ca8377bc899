/*
 * Loads a patient's details through the control endpoint and returns them as one PatientInfo. The
 * request puts the patient id under model. Id, name and avatar come from the first element of the
 * response's patient array; relation type and remark come from its relation object. A missing
 * patient part leaves those three fields unset.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.PatientInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 获取患者详细信息
 */
public class PatientDetailTask extends ApiRequest<PatientInfo> {

    public PatientDetailTask(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
    }

    /**
     * 请求患者详细信息
     *
     * @param patientId
     *      患者id
     */
    public void requestPatientDetail(String patientId) {
        JSONObject dataJo = new JSONObject();
        JSONObject modelJo = new JSONObject();
        try {
            modelJo.put("id", patientId);
            dataJo.put("model", modelJo);
        } catch (JSONException e) {
            Logger.e(e);
        }
        putString("servicecode", "IDoctorService_findPatientDetail");
        putString("plant", "ANDROID");
        putJsonObject("data", dataJo);
    }

    @Override
    protected void onFailure(String code, String data, String time, String message) {
        dispatchFailure(time, message, 2001);
    }

    @Override
    protected void onSuccess2(String code, String data, String time, String message) {
        try {
            new HashMap<>();
            JSONObject responseJo = new JSONObject(data);
            JSONObject jsonObject;
            PatientInfo patientInfo = new PatientInfo();

            JSONArray patientJa = JsonUtils.getJSONArray(responseJo, "patient");
            if (null != patientJa) {
                // Only index 0 is read. An empty array, or a first entry that is not an object,
                // leaves id, name and avatar unset.
                jsonObject = JsonUtils.getJSONObject(patientJa, 0);
                if (null != jsonObject) {
                    // The server keys patName and headSculpture supply the name and avatar.
                    patientInfo.setPatientId(JsonUtils.getString(jsonObject, "id"));
                    patientInfo.setPatientName(JsonUtils.getString(jsonObject, "patName"));
                    patientInfo.setAvatar(JsonUtils.getString(jsonObject, "headSculpture"));
                }
            }

            jsonObject = JsonUtils.getJSONObject(responseJo, "relation");
            if (null != jsonObject) {
                patientInfo.setRelation(JsonUtils.getString(jsonObject, "relationType"));
                // The remark is read from the key renames.
                patientInfo.setRemark(JsonUtils.getString(jsonObject, "renames"));
            } else {
                // Without a relation object, relation is set to the fixed value 5 and remark to an
                // empty string, so both are set on every successful parse.
                patientInfo.setRelation("5");
                patientInfo.setRemark("");
            }

            dispatchSuccess(time, message, patientInfo);
        } catch (JSONException e) {
            // A body that is not a JSON object lands here and is reported as failure 2001 with an
            // empty message.
            Logger.e(e);
            dispatchFailure(time, "", 2001);
        }
    }
}
