/*
 * Fetches practice institutions for either the signed-in doctor or another doctor and returns them
 * in a map. The constructor picks the endpoint from whether doctorId is empty and keeps the id.
 * onSuccess2 reads that id again to decide whether an in-review entry may be added. The map holds
 * "firstPractice" and "inReview" only when they are present, and always holds "otherPractice" as a
 * list of DepartmentCategory that may be empty.
 */
package com.zenvator.doctor.api;

import android.content.Context;
import android.text.TextUtils;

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

public class PracticeInstitutionRequest extends ApiRequest<Map<String, Object>> {

    /**
     * Null or empty means the signed-in doctor's own profile; set once in the constructor.
     */
    private String doctorId;

    public PracticeInstitutionRequest(Context context, String doctorId) {
        // Example: null or "" selects "doctor/myinfo/prainstitutions"; "123" selects
        // "doctor/othersinfo/prainstitutions" and also sends doctorId=123.
        super(context, "ip_port", "api-web/", TextUtils.isEmpty(doctorId) ? "doctor/myinfo/prainstitutions" : "doctor/othersinfo/prainstitutions");
        this.doctorId = doctorId;
        // The id parameter is sent only when looking up another doctor.
        if (!TextUtils.isEmpty(doctorId)) {
            putString("doctorId", doctorId);
        }
    }

    @Override
    protected void onFailure(String code, String message, String requdata, String className) {
        dispatchFailure(requdata, className, 2001);
    }

    @Override
    protected void onSuccess2(String code, String message, String requdata, String className) {
        try {
            Map<String, Object> dataMap = new HashMap<>();
            JSONObject rsp = new JSONObject(message);
            JSONObject firstPracticeJson = JsonUtils.getJSONObject(rsp, "firstPractice");
            // A missing firstPractice leaves the key out of the map, so callers get null from it
            // rather than an empty category.
            if (null != firstPracticeJson) {
                DepartmentCategory firstPractice = new DepartmentCategory();
                firstPractice.setSecLevelName(JsonUtils.getString(firstPracticeJson, "secLevelName"));
                firstPractice.setOneLevelName(JsonUtils.getString(firstPracticeJson, "oneLevelName"));
                firstPractice.setOneLevelId(JsonUtils.getString(firstPracticeJson, "oneLevelId"));
                firstPractice.setSecLevelId(JsonUtils.getString(firstPracticeJson, "secLevelId"));

                dataMap.put("firstPractice", firstPractice);
            }

            if (TextUtils.isEmpty(doctorId)) {
                // 只有我的详情才显示非空审核中数据
                JSONObject inReviewJson = JsonUtils.getJSONObject(rsp, "inReview");
                if (null != inReviewJson) {
                    String oneLevelId = JsonUtils.getString(inReviewJson, "oneLevelId");
                    // An inReview object whose oneLevelId is empty counts as absent, so no blank
                    // placeholder reaches the map.
                    if (!TextUtils.isEmpty(oneLevelId)) {
                        DepartmentCategory inReviewPractice = new DepartmentCategory();
                        inReviewPractice.setSecLevelName(JsonUtils.getString(inReviewJson, "secLevelName"));
                        inReviewPractice.setOneLevelName(JsonUtils.getString(inReviewJson, "oneLevelName"));
                        inReviewPractice.setOneLevelId(oneLevelId);
                        inReviewPractice.setSecLevelId(JsonUtils.getString(inReviewJson, "secLevelId"));
                        dataMap.put("inReview", inReviewPractice);
                    }
                }
            }

            List<DepartmentCategory> otherList = new ArrayList<>();
            JSONArray otherPracticeArr = JsonUtils.getJSONArray(rsp, "otherPractice");
            if (null != otherPracticeArr) {
                for (int i = 0; i < otherPracticeArr.length(); i++) {
                    JSONObject otherPracticeJson = JsonUtils.getJSONObject(otherPracticeArr, i);
                    // Array entries that are not objects are skipped.
                    if (null != otherPracticeJson) {
                        DepartmentCategory otherPractice = new DepartmentCategory();
                        otherPractice.setSecLevelName(JsonUtils.getString(otherPracticeJson, "secLevelName"));
                        otherPractice.setOneLevelName(JsonUtils.getString(otherPracticeJson, "oneLevelName"));
                        otherPractice.setOneLevelId(JsonUtils.getString(otherPracticeJson, "oneLevelId"));
                        otherPractice.setSecLevelId(JsonUtils.getString(otherPracticeJson, "secLevelId"));
                        otherList.add(otherPractice);
                    }
                }
            }
            // Put even when "otherPractice" is missing from the reply, so this key always maps to
            // a list.
            dataMap.put("otherPractice", otherList);
            dispatchSuccess(requdata, className, dataMap);
        } catch (JSONException e) {
            Logger.error(e);
            dispatchFailure(requdata, "", 2001);
        }
    }
}
