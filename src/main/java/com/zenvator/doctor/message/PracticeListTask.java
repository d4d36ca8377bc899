/*
 * Parses the face-diagnosis practice list into a map and delivers it through dispatchSuccess. The
 * key firstPractice holds one DepartmentCategory, and the key otherPractice holds a list of them.
 * Parse errors and HTTP failures both report code 2001.
 */
package com.zenvator.doctor.message;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;

import com.zenvator.doctor.model.DepartmentCategory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 面诊 -开通业务列表
 * 
 */
public class PracticeListTask extends ApiRequest<Map<String, Object>> {

    public PracticeListTask(Context context) {
        super(context, "ip_port", "api-web/", "doctor/facediagnose/faceAddressList");
    }

    @Override
    protected void onSuccess2(String url, String result, String tag, String msg) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            JSONObject root = new JSONObject(result);
            DepartmentCategory fp;
            JSONObject firstPractice = JsonUtils.getJSONObject(root, "firstPractice");
                // The firstPractice entry is put in the map whether or not the reply contained
                // that object, so the key is present in every successful result.
                fp = new DepartmentCategory();
                fp.setSecLevelName(JsonUtils.getString(firstPractice, "secLevelName"));
                fp.setOneLevelName(JsonUtils.getString(firstPractice, "oneLevelName"));
                fp.setOneLevelId(JsonUtils.getString(firstPractice, "oneLevelId"));
                fp.setSecLevelId(JsonUtils.getString(firstPractice, "secLevelId"));
                map.put("firstPractice", fp);

            // A missing otherPractice array leaves this list empty, and null elements are skipped.
            // The firstPractice variable is reused to hold each element.
            List<DepartmentCategory> dcs = new ArrayList<DepartmentCategory>();
            JSONArray otherPractice = JsonUtils.getJSONArray(root, "otherPractice");
            if (otherPractice != null) {
                for (int i=0; i<otherPractice.length(); i++) {
                    firstPractice = JsonUtils.getJSONObjectAt(otherPractice, i);
                    if (firstPractice != null) {
                        fp = new DepartmentCategory();
                        fp.setSecLevelName(JsonUtils.getString(firstPractice, "secLevelName"));
                        fp.setOneLevelName(JsonUtils.getString(firstPractice, "oneLevelName"));
                        fp.setOneLevelId(JsonUtils.getString(firstPractice, "oneLevelId"));
                        fp.setSecLevelId(JsonUtils.getString(firstPractice, "secLevelId"));
                        dcs.add(fp);
                    }
                }
            }
            map.put("otherPractice", dcs);
            dispatchSuccess(tag, msg, map);
        } catch (JSONException e) {
            Logger.error(e);
            // A malformed reply fails with an empty message instead of the server's.
            dispatchFailure(tag, "", 2001);
        }
    }

    @Override
    protected void onFailure(String url, String result, String tag, String msg) {
        // HTTP failures pass the server message through unchanged.
        dispatchFailure(tag, msg, 2001);
    }

}
