/*
 * Lists a patient's follow-ups from the v39 endpoint as ConsultationInfo objects. putPatientId
 * sets the only parameter, onSuccess2 maps each followUpList entry, and any failure dispatches
 * code 2001. The field mapping matches the follow-up part of HealthInfoHomeTask, so a change to
 * the entry format touches both.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.ConsultationInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FollowUpListTask extends ApiRequest<List<ConsultationInfo>> {

    public FollowUpListTask(Context context) {
        super(context, "ip_port", "api-web/", "v39/doctor/healthInfo/followUp/list");
    }

    public void putPatientId(String patientId) {
        putString("patientId", patientId);
    }

    @Override
    protected void onFailure(String customId, String serviceCode, String requestId, String error) {
        dispatchFailure(requestId, error, 2001);
    }

    @Override
    protected void onSuccess2(String customId, String result, String requestId, String message) {
        try {
            JSONObject object = new JSONObject(result);
            List<ConsultationInfo> list = new ArrayList<>();
            // A missing followUpList array yields a successful empty list rather than a failure,
            // and null entries are skipped.
            JSONArray array = JsonUtils.getArray(object, "followUpList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject temp = JsonUtils.getObject(array, i);
                    if (temp != null) {
                        ConsultationInfo info = new ConsultationInfo();
                        // The follow-up's id arrives as followUpId and is stored as the plain id.
                        info.setId(JsonUtils.getString(temp, "followUpId"));
                        info.setEndTime(JsonUtils.getString(temp, "endTime"));
                        info.setSuggestion(JsonUtils.getString(temp, "suggestion"));
                        info.setDoctorName(JsonUtils.getString(temp, "doctorName"));
                        info.setOrgName(JsonUtils.getString(temp, "orgName"));
                        info.setStatus(JsonUtils.getString(temp, "status"));
                        // havePresc is an integer flag, and only exactly 1 counts as true, so both
                        // 0 and 2 give false.
                        info.setHavePresc(JsonUtils.getInt(temp, "havePresc") == 1);
                        list.add(info);
                    }
                }
            }
            dispatchSuccess(requestId, message, list);
        } catch (JSONException e) {
            Logger.e(e);
            dispatchFailure(requestId, "", 2001);
        }
    }
}
