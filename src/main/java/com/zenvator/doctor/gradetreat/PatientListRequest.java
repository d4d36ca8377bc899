/*
 * Fetches the patients of an organization, which is set through addOrgId. Each object in the
 * response's "list" array becomes a PatientInfo holding only its avatar, name and id. The list
 * goes to dispatchSuccess, and an unparsable body or a server failure goes to dispatchFailure with
 * code 2001.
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

/**
 * 获取患者列表
 */

public class PatientListRequest extends ApiRequest<List<PatientInfo>> {

    public PatientListRequest(Context context) {
        super(context, "ip_port", "api-web/", "doctor/disPatient/patientList");
    }

    /**
     * This is the only parameter the request adds; set it before sending.
     */
    public void addOrgId(String orgId) {
        putString("orgId", orgId);
    }

    @Override
    protected void onSuccess2(String tokenId, String resultMsg, String requestAction, String resultRemark) {
        try {
            List<PatientInfo> mList = new ArrayList<>();
            JSONObject response = new JSONObject(resultMsg);
            JSONArray patientArray = JsonUtils.getArray(response, "list");
            // No list in the response means a successful, empty result.
            if (patientArray != null) {
                for (int i = 0; i < patientArray.length(); i++) {
                    JSONObject patientObject = JsonUtils.getObject(patientArray, i);
                    // Null array elements are skipped.
                    if (patientObject != null) {
                        PatientInfo patientInfo = new PatientInfo();
                        patientInfo.setAvatar(JsonUtils.getString(patientObject, "avatar"));
                        patientInfo.setPatientName(JsonUtils.getString(patientObject, "patientName"));
                        patientInfo.setPatientId(JsonUtils.getString(patientObject, "patientId"));
                        mList.add(patientInfo);
                    }
                }
            }
            dispatchSuccess(requestAction, resultRemark, mList);
        } catch (JSONException e) {
            Logger.error(e);
            dispatchFailure(requestAction, "", 2001);
        }
    }

    @Override
    protected void onFailure(String code, String resultRemark, String requestAction, String resultRemark2) {
        // The fourth argument is the message passed on; the code is unused.
        dispatchFailure(requestAction, resultRemark2, 2001);
    }
}
