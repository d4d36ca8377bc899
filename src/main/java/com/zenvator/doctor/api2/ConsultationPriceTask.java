/*
 * Looks up consultation prices for a group of doctors through the Control.do service and returns
 * both the per-doctor rows and their sum. putDoctorIds wraps each doctor's id as an object with an
 * "id" key inside a "list" array. onSuccess2 expects a top-level JSON array and packs the results
 * into a map under "totlePrice" (a Float) and "groupDoctorList" (a list of string maps).
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.DoctorProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsultationPriceTask extends ApiRequest<Map<String, Object>> {

    public ConsultationPriceTask(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
    }

    public void putDoctorIds(List<DoctorProfile> doctorList) {
        JSONObject pamams = new JSONObject();
        JSONArray ids = new JSONArray();
        try {
            // Doctors are sent in list order, and an empty list sends an empty array; doctorList
            // itself must not be null because size() is called on it.
            for (int i = 0; i < doctorList.size(); i++) {
                JSONObject idJS = new JSONObject();
                idJS.put("id", doctorList.get(i).getId());
                ids.put(idJS);
            }
            pamams.put("list", ids);
        } catch (JSONException e) {
            Logger.e(e);
        }
        putString("servicecode", "IConsulationService_findConsulationZZPrice");
        putString("plant", "ANDROID");
        putJsonObject("data", pamams);
    }

    @Override
    protected void onFailure(String customId, String serviceCode, String requestId, String error) {
        dispatchFailure(requestId, error, 2001);
    }

    @Override
    protected void onSuccess2(String customId, String result, String requestId, String message) {
        try {
            List<Map<String, String>> groupDoctorList = new ArrayList<>();
            Map<String, Object> returnMap = new HashMap<>();
            JSONArray json = new JSONArray(result);
            // sum of the prices of all doctors in the group
            float totlePrice = 0;
            for (int i = 0; i < json.length(); i++) {
                JSONObject item = JsonUtils.getObject(json, i);
                if (item != null) {
                    Map<String, String> groupDoctor = new HashMap<>();
                    groupDoctor.put("doctorName", JsonUtils.getString(item, "doctorName"));
                    groupDoctor.put("doctorid", JsonUtils.getString(item, "doctorid"));
                    // hzPrice is read twice: once as the raw string kept in the row map, and once
                    // as a float added to the total. For example, if getFloat reads 50 and 30.5
                    // for two doctors, the total is 80.5.
                    String zzPrice = JsonUtils.getString(item, "hzPrice");
                    groupDoctor.put("hzPrice", zzPrice);
                    totlePrice += JsonUtils.getFloat(item, "hzPrice");
                    groupDoctorList.add(groupDoctor);
                }
            }
            // The float total is autoboxed to a Float, so readers of this map must cast it to
            // Float, not Double.
            returnMap.put("totlePrice", totlePrice);
            returnMap.put("groupDoctorList", groupDoctorList);
            dispatchSuccess(requestId, message, returnMap);
        } catch (JSONException e) {
            Logger.e(e);
            dispatchFailure(requestId, "", 2001);
        }
    }
}
