/*
 * Fetches the patients enrolled in one special service of an organization. Callers pass both ids
 * through addServiceParams. onSuccess2 turns each object in the response's "list" into a
 * PatientInfo with its purchase and expiry dates. onFailure sets two server codes apart from all
 * others by the failure code it dispatches.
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
 * 特色服务的患者列表
 */

public class SpecialServicePatientListRequest extends ApiRequest<List<PatientInfo>> {

    public SpecialServicePatientListRequest(Context context) {
        super(context, "ip_port", "api-web/", "doctor/specialService/patientList");
    }

    /**
     * Both ids are put as given, without any empty check.
     */
    public void addServiceParams(String orgId, String serviceId) {
        putString("orgId", orgId);
        putString("serviceId", serviceId);
    }

    @Override
    protected void onSuccess2(String tokenId, String resultMsg, String requestAction, String resultRemark) {
        try {
            List<PatientInfo> mList = new ArrayList<>();
            JSONObject response = new JSONObject(resultMsg);
            JSONArray patientArray = JsonUtils.getArray(response, "list");
            if (patientArray != null) {
                for (int i = 0; i < patientArray.length(); i++) {
                    JSONObject patientObject = JsonUtils.getObject(patientArray, i);
                    if (patientObject != null) {
                        PatientInfo patient = new PatientInfo();
                        // startTime becomes the purchase date, and endTime becomes the expiration
                        // date.
                        patient.setPurchaseDate(JsonUtils.getString(patientObject, "startTime"));
                        patient.setPatientId(JsonUtils.getString(patientObject, "patientId"));
                        patient.setPatientName(JsonUtils.getString(patientObject, "patientName"));
                        patient.setExpirationDate(JsonUtils.getString(patientObject, "endTime"));
                        patient.setAvatar(JsonUtils.getString(patientObject, "avatar"));
                        mList.add(patient);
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
        // IBB020 and IBB021 are reported with code 2002 rather than 2001, letting callers tell
        // them apart. The message is the fourth argument either way.
        if ("IBB020".equals(code) || "IBB021".equals(code)) {
            dispatchFailure(requestAction, resultRemark2, 2002);
        } else {
            dispatchFailure(requestAction, resultRemark2, 2001);
        }
    }
}
