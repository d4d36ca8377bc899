/*
 * Fetches the hospitals under a city from doctor/find/hospitallist and maps each object in the
 * reply to a HospitalInfo holding the org name and id. The city id is added only through
 * setCityId. Unlike the two area lookups beside it, this task needs the response body itself to be
 * a JSON array.
 */
package com.zenvator.doctor.api3;

import android.content.Context;

import app.http.model.HospitalInfo;
import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取该城市下的医院
 */
public class FindHospitalListTask extends ApiRequest<List<HospitalInfo>> {
    public FindHospitalListTask(Context context) {
        super(context, "ip_port", "api-web/","doctor/find/hospitallist");
    }

    public void setCityId(String cityId) {
        putString("cityId", cityId);
    }

    @Override
    protected void onFailure(String requestUrl, String result, String code, String msg) {
        dispatchFailure(code, msg, 2001);
    }

    @Override
    protected void onSuccess2(String requestUrl, String result, String code, String msg) {
        try {
            List<HospitalInfo> list = new ArrayList<>();
            // The whole response is passed to JSONArray with no wrapper key, so unlike the sibling tasks
            // there is no null check on the array.
            JSONArray array = new JSONArray(result);
            // If the body is a JSON object instead of an array, the JSONArray constructor throws
            // and the catch below reports failure 2001; a body of "[]" gives success with an empty
            // list.
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = JsonUtils.getObject(array, i);
                // Entries for which getObject returns null are dropped, so the list can be shorter
                // than the array.
                if (object != null) {
                    HospitalInfo hospitalInfo = new HospitalInfo();
                    hospitalInfo.setHospitalOrgName(JsonUtils.getString(object, "hospitalOrgName"));
                    hospitalInfo.setHospitalOrgId(JsonUtils.getString(object, "hospitalOrgId"));
                    list.add(hospitalInfo);
                }
            }
            dispatchSuccess(code, msg, list);
        } catch (JSONException e) {
            Logger.error(e);
            dispatchFailure(code, "", 2001);
        }
    }
}
