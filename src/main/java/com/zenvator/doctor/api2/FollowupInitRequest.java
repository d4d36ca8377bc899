/*
 * Loads the data shown when completing a follow-up and flattens it into a map for the caller.
 * loadInitInfo only sets patientId. onSuccess2 parses the result into the keys "patient" (a
 * PatientInfo), "followupName", "followupTime", "orgId", "isCommitPrescription" and
 * "consulationList", then dispatches the map. A result that is not valid JSON is reported as
 * failure 2001 with an empty message; server failures go out as 2001 with the server's text.
 */
package com.zenvator.doctor.api2;

import android.content.Context;
import android.text.TextUtils;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.PatientInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 加载随诊完成的初始信息
 */
public class FollowupInitRequest extends ApiRequest<Map<String, Object>> {

    public FollowupInitRequest(Context context) {
        super(context, "ip_port", "api-web/", "v38/doctor/followup/initComplete");
    }

    public void loadInitInfo(String patientId) {
        putString("patientId", patientId);
    }

    @Override
    protected void onFailure(String code, String result, String time, String msg) {
        dispatchFailure(time, msg, 2001);
    }

    @Override
    protected void onSuccess2(String code, String result, String time, String msg) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            JSONObject jsonObj = new JSONObject(result);
            JSONObject tempObj = JsonUtils.getJsonObject(jsonObj, "patient");

            PatientInfo patient = new PatientInfo();
            patient.setPatientId(JsonUtils.getString(tempObj, "id"));
            patient.setPatientName(JsonUtils.getString(tempObj, "name"));
            patient.setAvatar(JsonUtils.getString(tempObj, "avatar"));
            patient.setRelation(JsonUtils.getString(tempObj, "relation"));
            patient.setAttention(JsonUtils.getString(tempObj, "attention"));
            // Patient fields come from the server keys id, name, avatar, relation and attention
            // and are copied onto the matching PatientInfo setters.
            map.put("patient", patient);

            // The same tempObj variable is reused for the followup object; its four values,
            // including isCommitPrescription, are stored as raw strings with no conversion, so
            // callers compare them as text.
            tempObj = JsonUtils.getJsonObject(jsonObj, "followup");
            map.put("followupName", JsonUtils.getString(tempObj, "followupName"));
            map.put("followupTime", JsonUtils.getString(tempObj, "followupTime"));
            map.put("orgId", JsonUtils.getString(tempObj, "orgId"));
            //是否提交处方
            map.put("isCommitPrescription", JsonUtils.getString(tempObj, "isCommitPrescription"));

            // The list is always put into the map, even when consulationList is absent, so callers
            // get an empty list rather than a missing key.
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            JSONArray jsonArray = JsonUtils.getJsonArray(jsonObj, "consulationList");
            if (jsonArray != null) {
                Map<String, String> consulationMap;
                for (int i = 0; i < jsonArray.length(); i++) {
                    tempObj = JsonUtils.getJsonObject(jsonArray, i);
                    if (tempObj != null) {
                        consulationMap = new HashMap<String, String>();

                        String doctorName = JsonUtils.getString(tempObj, "doctorName");
                        String suggestion = JsonUtils.getString(tempObj, "suggestion");
                        // Only entries with a non-empty suggestion are kept; e.g. three entries
                        // where one has an empty suggestion give a list of two maps, each holding
                        // doctorName and suggestion.
                        if (!TextUtils.isEmpty(suggestion)) {
                            consulationMap.put("doctorName", doctorName);
                            consulationMap.put("suggestion", suggestion);
                            list.add(consulationMap);
                        }
                    }
                }
            }
            map.put("consulationList", list);

            dispatchSuccess(time, msg, map);
        } catch (JSONException e) {
            Logger.error(e);
            dispatchFailure(time, "", 2001);
        }
    }
}
