/*
 * Fetches a patient's report records, sending opTime and patientId, and returns one CheckReport
 * for each object in the response's list array. A missing list yields an empty list on success. A
 * non-object body, or any exception while reading fields, is reported as failure 2001 with an
 * empty message.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.CheckReport;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取报告列表
 */
public class ReportRecordListTask extends ApiRequest<List<CheckReport>> {

    public ReportRecordListTask(Context context) {
        super(context, "ip_port", "api-web/", "v39/doctor/reportInter/allList");
    }

    /**
     * 请求报告列表
     *
     * @param opTime
     *      操作时间
     * @param patientId
     *      患者id
     */
    public void requestRecordList(String opTime, String patientId) {
        putString("opTime", opTime);
        putString("patientId", patientId);
    }

    @Override
    protected void onFailure(String code, String data, String time, String message) {
        dispatchFailure(time, message, 2001);
    }

    @Override
    protected void onSuccess2(String code, String data, String time, String message) {
        try {
            JSONObject json = new JSONObject(data);
            List<CheckReport> reportCheckList = new ArrayList<>();
            JSONObject jo;
            CheckReport checkReport;
            int len;
            JSONArray ja = JsonUtils.getJSONArray(json, "list");

            if (null != ja) {
                len = ja.length();
                for (int i = 0; i < len; i++) {
                    jo = JsonUtils.getJSONObject(ja, i);
                    if (null != jo) {
                        checkReport = new CheckReport();
                        // The id is read from the key recordId.
                        checkReport.setId(JsonUtils.getString(jo, "recordId"));
                        // filename fills both the file name here and the health record name on the
                        // next line.
                        checkReport.setFileName(JsonUtils.getString(jo, "filename"));
                        checkReport.setHealthRecordName(JsonUtils.getString(jo, "filename"));
                        checkReport.setHospitalName(JsonUtils.getString(jo, "hospitalName"));
                        checkReport.setRoomName(JsonUtils.getString(jo, "roomName"));
                        checkReport.setCheckTime(JsonUtils.getString(jo, "checkTime"));
                        // type is read as an int, while every other field is read as a string.
                        checkReport.setRecorderType(JsonUtils.getInt(jo, "type"));
                        checkReport.setOptTime(JsonUtils.getString(jo, "opTime"));
                        // havePic counts as true only for the string 1; every other value is
                        // false.
                        checkReport.setHavePic(JsonUtils.getString(jo, "havePic").equals("1"));

                        reportCheckList.add(checkReport);
                    }
                }
            }

            dispatchSuccess(time, message, reportCheckList);
        } catch (Exception e) {
            Logger.e(e);
            dispatchFailure(time, "", 2001);
        }
    }
}
