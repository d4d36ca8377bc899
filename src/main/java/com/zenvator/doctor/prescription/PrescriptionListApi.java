/*
 * Fetches prescription summaries, optionally filtered by patient or id, and delivers them as
 * Prescription objects with id, patient name, type, advice, medicine name and create time. A
 * missing array yields an empty list, and parse errors and failures both report 2001.
 */
package com.zenvator.doctor.prescription;

import android.content.Context;
import android.text.TextUtils;

import app.util.JsonUtils;
import app.util.Logger;
import app.http.request.ApiRequest;

import com.zenvator.doctor.model.Prescription;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 处方笺列表
 */

public class PrescriptionListApi extends ApiRequest<List<Prescription>> {

    public PrescriptionListApi(Context context) {
        super(context, "ip_port", "api-web/", "v38/doctor/precription/list");
    }

    /**
     * Each filter is sent only when non-empty; with both empty the request carries no filter.
     */
    public void setFilters(String patientId, String precId) {
        if (!TextUtils.isEmpty(patientId)) {
            putString("patientId", patientId);
        }
        if (!TextUtils.isEmpty(precId)) {
            putString("id", precId);
        }
    }

    @Override
    protected void onSuccess2(String tag, String json, String url, String params) {
        try {
            JSONObject object = new JSONObject(json);
            List<Prescription> list = new ArrayList<>();
            // The key is spelled precriptionList, as in the endpoint path.
            JSONArray array = JsonUtils.getJSONArray(object, "precriptionList");
            if (array != null) {
                for (int i = 0, len = array.length(); i < len; ++i) {
                    JSONObject sub = JsonUtils.getJSONObject(array, i);
                    // Null entries are skipped, so the result can be shorter than the array.
                    if (sub != null) {
                        Prescription p = new Prescription();
                        p.setPrescId(JsonUtils.getString(sub, "id"));
                        p.setPatientName(JsonUtils.getString(sub, "patientName"));
                        p.setPrescType(JsonUtils.getInt(sub, "prescType"));
                        p.setDoctorAdvice(JsonUtils.getString(sub, "doctorAdvice"));
                        p.setMedicineName(JsonUtils.getString(sub, "medicineName"));
                        p.setCreateTime(JsonUtils.getString(sub, "createTime"));
                        list.add(p);
                    }
                }
            }
            dispatchSuccess(url, params, list);
        } catch (JSONException e) {
            Logger.e(e);
            dispatchFailure(url, "", 2001);
        }
    }

    @Override
    protected void onFailure(String tag, String json, String url, String params) {
        dispatchFailure(url, params, 2001);
    }
}
