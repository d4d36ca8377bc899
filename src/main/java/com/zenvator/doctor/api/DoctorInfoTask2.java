/*
 * Requests part of a doctor's information by uid and returns the fields of the reply's departinfo
 * object as a flat map of strings. setUid adds the only parameter. onSuccess2 copies every key of
 * departinfo into the map, so an absent departinfo yields an empty map and a parse error reports
 * code 2001.
 */
package com.zenvator.doctor.api;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 查询医生部分信息接口2
 */

public class DoctorInfoTask2 extends ApiRequest<Map<String, String>> {


    public DoctorInfoTask2(Context context) {
        super(context, "ip_port", "api-web/", "depart/doctor/dtinfo");
    }

    /**
     * 设置医生ID
     *
     * @param uid 医生ID
     */
    public void setUid(String uid) {
        putString("uid", uid);
    }

    @Override
    protected void onFailure(String apiFunc, String errMess, String tag, String indexId) {
        dispatchFailure(tag, indexId, 2001);
    }

    @Override
    protected void onSuccess2(String apiFunc, String result, String tag, String indexId) {
        try {
            Map<String, String> map = new HashMap<>();
            JSONObject obj = JsonUtils.getObject(new JSONObject(result), "departinfo");
            if (obj != null) {
                // No fixed key list is used: every key the server sends is copied and read as a
                // string, and the HashMap keeps no key order.
                Iterator<String> iterator = obj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    map.put(key, JsonUtils.getString(obj, key));
                }
            }
            dispatchSuccess(tag, indexId, map);
        } catch (JSONException e) {
            Logger.e(e);
            dispatchFailure(tag, "", 2001);
        }
    }
}
