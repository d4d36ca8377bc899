/*
 * Fetches one page of the doctor's own special records through DoctorClient/Control.do and turns
 * the response's "list" array into PatientRelation objects. loadRecords sends a fixed page size
 * and the requested page number under data.page. onSuccess2 copies each entry's string fields onto
 * a new PatientRelation and dispatches the list.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.PatientRelation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载我的特需病历
 */
public class MyRecordListRequest extends ApiRequest<List<PatientRelation>> {

    public MyRecordListRequest(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
    }

    public void loadRecords(int curPage) {
        JSONObject page = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            // The page size is fixed at 20; callers choose only curpage.
            page.put("pagesize", 20);
            page.put("curpage", curPage);
            data.put("page", page);
        } catch (JSONException e) {
            Logger.error(e);
        }
        putString("servicecode", "ISpecialRecordService_myRecordList");
        putString("plant", "ANDROID");
        putJsonObject("data", data);
    }

    @Override
    protected void onFailure(String code, String result, String time, String msg) {
        dispatchFailure(time, msg, 2001);
    }

    @Override
    protected void onSuccess2(String code, String result, String time, String msg) {
        try {
            List<PatientRelation> list = new ArrayList<PatientRelation>();

            JSONObject jsonObj = new JSONObject(result);
            // A missing "list" yields an empty list rather than a failure, so the caller cannot
            // tell an absent array from an empty page.
            JSONArray jsonArray = JsonUtils.getJsonArray(jsonObj, "list");
            if (jsonArray != null) {
                PatientRelation record;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // jsonObj is reused for each array element; elements that come back null are
                    // skipped, so the result may be shorter than the array.
                    jsonObj = JsonUtils.getJsonObject(jsonArray, i);
                    if (jsonObj != null) {
                        record = new PatientRelation();
                        record.setId(JsonUtils.getString(jsonObj, "id"));
                        record.setRenames(JsonUtils.getString(jsonObj, "renames"));
                        record.setCreateTime(JsonUtils.getString(jsonObj, "createTime"));
                        record.setPatientId(JsonUtils.getString(jsonObj, "patientId"));
                        record.setPatientName(JsonUtils.getString(jsonObj, "patientName"));
                        record.setHeadSculpture(JsonUtils.getString(jsonObj, "headSculpture"));
                        record.setDoctorId(JsonUtils.getString(jsonObj, "doctorId"));
                        record.setRelation(JsonUtils.getString(jsonObj, "relation"));
                        record.setTprovince(JsonUtils.getString(jsonObj, "tprovince"));
                        list.add(record);
                    }
                }
            }

            dispatchSuccess(time, msg, list);
        } catch (Exception e) {
            Logger.error(e);
            dispatchFailure(time, "", 2001);
        }
    }
}
