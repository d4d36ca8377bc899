/*
 * Lists the patients of one organization from the patients endpoint as PatientInfo objects.
 * putOrgId sets the only parameter, onSuccess2 maps each entry of the "list" array, and any
 * failure dispatches code 2001.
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

import java.util.ArrayList;
import java.util.List;

public class OrgPatientListTask extends ApiRequest<List<PatientInfo>> {

    public OrgPatientListTask(Context context) {
        super(context, "ip_port", "api-web/", "doctor/org/patients");
    }

    public void putOrgId(String orgId) {
        putString("orgId", orgId);
    }

    @Override
    protected void onFailure(String customId, String serviceCode, String requestId, String error) {
        dispatchFailure(requestId, error, 2001);
    }

    @Override
    protected void onSuccess2(String customId, String result, String requestId, String message) {
        try {
            List<PatientInfo> patientInfoList = new ArrayList<>();
            JSONObject object = new JSONObject(result);
            // A missing list array yields a successful empty list, and null entries are skipped,
            // so the result can be shorter than the array.
            JSONArray array = JsonUtils.getArray(object, "list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject temp = JsonUtils.getObject(array, i);
                    if (temp != null) {
                        PatientInfo patientInfo = new PatientInfo();
                        // Only the id, name, remark and avatar are filled here; sex and age are
                        // not set, unlike in the PatientInfo built by HealthInfoHomeTask.
                        patientInfo.setPatientId(JsonUtils.getString(temp, "patientId"));
                        patientInfo.setPatientName(JsonUtils.getString(temp, "patientName"));
                        // The remark comes from the key "reMark", with that exact casing.
                        patientInfo.setRemark(JsonUtils.getString(temp, "reMark"));
                        patientInfo.setAvatar(JsonUtils.getString(temp, "avatar"));
                        patientInfoList.add(patientInfo);
                    }
                }
            }
            dispatchSuccess(requestId, message, patientInfoList);
        } catch (JSONException e) {
            // A result that does not parse as a JSON object fails with 2001 and an empty message
            // instead of the server's.
            Logger.e(e);
            dispatchFailure(requestId, "", 2001);
        }
    }
}
