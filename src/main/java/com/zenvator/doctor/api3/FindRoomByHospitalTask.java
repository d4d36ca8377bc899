/*
 * Looks up the departments of one hospital at doctor/search/findRoomByHospital and returns them as
 * AreaInfo entries whose id and name come from roomOrgId and roomOrgName. The hospital id is the
 * only parameter and is added through setHospitalId. The reply's "list" array is read the same way
 * as in the city lookup.
 */
package com.zenvator.doctor.api3;

import android.content.Context;

import app.http.model.AreaInfo;
import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据医院查询科室信息
 */
public class FindRoomByHospitalTask extends ApiRequest<List<AreaInfo>> {
    public FindRoomByHospitalTask(Context context) {
        super(context, "ip_port", "api-web/", "doctor/search/findRoomByHospital");
    }

    public void setHospitalId(String hospitalId) {
        putString("hospitalId", hospitalId);
    }

    @Override
    protected void onFailure(String requestUrl, String result, String code, String msg) {
        dispatchFailure(code, msg, 2001);
    }

    @Override
    protected void onSuccess2(String requestUrl, String result, String code, String msg) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            List<AreaInfo> list = new ArrayList<>();
            JSONArray array = JsonUtils.getArray(jsonObject, "list");
            // With no array the result is an empty list that is dispatched as success, not as a
            // failure.
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = JsonUtils.getObject(array, i);
                    if (object != null) {
                        AreaInfo info = new AreaInfo();
                        info.setAreaId(JsonUtils.getString(object, "roomOrgId"));
                        info.setAreaName(JsonUtils.getString(object, "roomOrgName"));
                        list.add(info);
                    }
                }
            }
            dispatchSuccess(code, msg, list);
        } catch (JSONException e) {
            Logger.error(e);
            // Only JSON parse errors land here; they report code 2001 with an empty message.
            dispatchFailure(code, "", 2001);
        }
    }
}
