/*
 * Fetches one health record with its medical pictures from the v41 findById endpoint and returns
 * it as a single CheckReport. putRecordParams sets recordId and patientId. onSuccess2 fills the
 * report's picture list from "medicalPicList" and its fields from the nested "record" object.
 * Custom id IBA060 is reported as failure 2010 and every other failure as 2001.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.CheckReport;
import com.zenvator.photopicker.PhotoItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class HealthRecordDetailTask extends ApiRequest<CheckReport> {

    public HealthRecordDetailTask(Context context) {
        super(context, "ip_port", "api-web/", "v41/doctor/healthInfo/findById");
    }


    public void putRecordParams(String recordId, String patienId) {
        putString("recordId", recordId);
        putString("patientId", patienId);
    }

    @Override
    protected void onFailure(String customId, String serviceCode, String requestId, String error) {
        if (customId.equals("IBA060")) {
            dispatchFailure(requestId, error, 2010);
        } else {
            dispatchFailure(requestId, error, 2001);
        }
    }

    @Override
    protected void onSuccess2(String customId, String result, String requestId, String message) {
        try {
            CheckReport checkReport = new CheckReport();
            JSONObject object = new JSONObject(result);
            // An empty result object dispatches a blank CheckReport with no picture list set; a
            // non-empty one always gets a list, which may be empty.
            if (object.length() > 0) {
                JSONArray picList = JsonUtils.getArray(object, "medicalPicList");

                ArrayList<PhotoItem> photoItemList = new ArrayList<>();

                if (picList != null) {
                    for (int i = 0; i < picList.length(); i++) {
                        JSONObject obj = JsonUtils.getObject(picList, i);
                        if (obj != null) {
                            PhotoItem item = new PhotoItem();
                            item.setId(JsonUtils.getString(obj, "id"));
                            item.setPath(JsonUtils.getString(obj, "medicalPicUrl"));
                            // sortCode is kept on each PhotoItem, but the list stays in response
                            // order because no sorting happens here.
                            item.setSortCode(JsonUtils.getInt(obj, "sortCode"));
                            photoItemList.add(item);
                        }
                    }
                }
                checkReport.setPicList(photoItemList);


                JSONObject record = JsonUtils.getObject(object, "record");

                // Without a record object, the report carries only the pictures.
                if (record != null) {
                    checkReport.setId(JsonUtils.getString(record, "recordId"));
                    checkReport.setRecorderType(JsonUtils.getInt(record, "type"));
                    checkReport.setCheckTime(JsonUtils.getString(record, "checkTime"));
                    checkReport.setHospitalName(JsonUtils.getString(record, "hospitalName"));
                    checkReport.setRoomName(JsonUtils.getString(record, "roomName"));
                    // description is stored through setDescripiton, and reportCount stays a
                    // string.
                    checkReport.setDescripiton(JsonUtils.getString(record, "description"));
                    checkReport.setReportCount(JsonUtils.getString(record, "reportCount"));

                    // filename fills both the health record name and the file name, as in the list
                    // and home tasks.
                    checkReport.setHealthRecordName(JsonUtils.getString(record, "filename"));
                    checkReport.setFileName(JsonUtils.getString(record, "filename"));

                    // The record's approvaId and approvaContent are copied onto the report as
                    // plain strings.
                    checkReport.setApprovaId(JsonUtils.getString(record, "approvaId"));
                    checkReport.setApprovaContent(JsonUtils.getString(record, "approvaContent"));
                }
            }

            dispatchSuccess(requestId, message, checkReport);
        } catch (Exception e) {
            Logger.e(e);
            dispatchFailure(requestId, "", 2001);
        }
    }
}
