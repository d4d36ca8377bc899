/*
 * Fetches a patient list for one organization and time, then turns each object in the response's
 * "list" array into a PatientInfo. queryPatients must be called before sending so that both keys
 * are present. A parse error becomes a failure, and a body without a list becomes an empty
 * success.
 */
package com.zenvator.doctor.gradetreat;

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

public class DisPatientListRequest extends ApiRequest<List<PatientInfo>> {

    public DisPatientListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v38/doctor/disSrv/patientList");
    }

    public void queryPatients(String roomOrgId, String createTime) {
        // The caller's roomOrgId goes out under "orgId" and createTime under "opTime", so these
        // keys differ from the parameter names.
        putString("orgId", roomOrgId);
        putString("opTime", createTime);
    }

    @Override
    protected void onFailure(String tag, String error, String transCd, String msg) {
        dispatchFailure(tag, msg, 2001);
    }

    @Override
    protected void onSuccess2(String tag, String response, String transCd, String msg) {
        try {
            JSONObject root = new JSONObject(response);
            List<PatientInfo> patientSelectedList = new ArrayList<>();
            JSONObject jObj;
            JSONArray jArr = JsonUtils.getJsonArray(root, "list");
            // If "list" is missing, the loop is skipped and the caller receives an empty list
            // rather than a failure.
            if(null != jArr){
                for(int i = 0; i < jArr.length(); i++){
                    jObj = JsonUtils.getJsonObjectAt(jArr, i);
                    // A null entry is skipped, so the result can hold fewer items than the array;
                    // for example, 5 entries with 1 null give 4 patients.
                    if(null != jObj){
                        PatientInfo patientSelected = new PatientInfo();
                        patientSelected.setAvatar(JsonUtils.getString(jObj, "avatar"));
                        patientSelected.setPatientName(JsonUtils.getString(jObj, "patientName"));
                        patientSelected.setPatientId(JsonUtils.getString(jObj, "patientId"));
                        patientSelected.setOpTime(JsonUtils.getString(jObj, "opTime"));
                        patientSelectedList.add(patientSelected);
                    }
                }
            }

            dispatchSuccess(tag, msg, patientSelectedList);
        } catch (JSONException e) {
            Logger.error(e);
            // A malformed body fails with an empty message and code 2001, whereas onFailure
            // forwards the server's message.
            dispatchFailure(tag, "", 2001);
        }
    }
}
