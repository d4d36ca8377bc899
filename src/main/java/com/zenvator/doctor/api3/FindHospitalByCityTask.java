/*
 * Asks the api-web search endpoint for the hospitals of one city and turns the reply into AreaInfo
 * entries whose id and name hold the hospital org id and name. The constructor adds no parameters,
 * so the city id comes only from setCityId. Parsing reads the "list" array of the reply object.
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
 * 根据城市查询医院
 */
public class FindHospitalByCityTask extends ApiRequest<List<AreaInfo>> {
    public FindHospitalByCityTask(Context context) {
        super(context, "ip_port", "api-web/", "doctor/search/findHospitalByCity");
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
            List<AreaInfo> list = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(result);
            // A null array leaves the list empty, and success is still dispatched.
            JSONArray array = JsonUtils.getArray(jsonObject, "list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = JsonUtils.getObject(array, i);
                    if (object != null) {
                        AreaInfo info = new AreaInfo();
                        info.setAreaId(JsonUtils.getString(object, "hospitalOrgId"));
                        info.setAreaName(JsonUtils.getString(object, "hospitalOrgName"));
                        list.add(info);
                    }
                }
            }
            dispatchSuccess(code, msg, list);
        } catch (JSONException e) {
            // A malformed body is reported as failure 2001 with an empty message.
            Logger.error(e);
            dispatchFailure(code, "", 2001);
        }
    }
}
