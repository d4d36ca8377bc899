/*
 * Fetches the report interpretations written by doctors for a health record and returns one
 * InterReportDoctor per entry. The request carries the health record, patient and interpretation
 * ids. The response's list array is converted field by field, and entries that are not objects are
 * skipped. Server code IBA090 is reported as failure 2010; any other failure, and any error while
 * reading, is reported as 2001.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.InterReportDoctor;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取报告解读列表
 */
public class ReportInterListTask extends ApiRequest<List<InterReportDoctor>> {

    public ReportInterListTask(Context context) {
        super(context, "ip_port", "api-web/", "v34/doctor/reportInter/list");
    }

    /**
     * 请求报告解读列表
     *
     * @param healthRecordId
     *      健康档案id
     * @param patientId
     *      患者id
     * @param reportInterId
     *      报告解读id
     */
    public void requestReportInterList(String healthRecordId, String patientId, String reportInterId) {
        putString("healthRecordId", healthRecordId);
        putString("patientId", patientId);
        putString("reportInterId", reportInterId);
    }

    @Override
    protected void onFailure(String code, String data, String time, String message) {
        // 2010 lets callers tell IBA090 apart from the generic 2001 used for every other code.
        if ("IBA090".equals(code)) {
            dispatchFailure(time, message, 2010);
        } else {
            dispatchFailure(time, message, 2001);
        }
    }

    @Override
    protected void onSuccess2(String code, String data, String time, String message) {
        try {
            List<InterReportDoctor> reportInterDoctorList = new ArrayList<>();
            JSONObject jObject = new JSONObject(data);
            InterReportDoctor reportInterDoctor;
            JSONObject jo;
            int len;
            JSONArray array;
            // An empty response object skips parsing, so the caller gets success with an empty
            // list rather than a failure.
            if (jObject.length() > 0) {
                array = JsonUtils.getJSONArray(jObject, "list");

                // A missing list likewise yields an empty list on success.
                if (null != array) {
                    len = array.length();
                    for (int i = 0; i < len; i++) {
                        jo = JsonUtils.getJSONObject(array, i);

                        if (null != jo) {
                            reportInterDoctor = new InterReportDoctor();
                            reportInterDoctor.setReportInterId(JsonUtils.getString(jo, "reportInterId"));
                            reportInterDoctor.setAvatar(JsonUtils.getString(jo, "avatar"));
                            reportInterDoctor.setDoctorName(JsonUtils.getString(jo, "doctorName"));
                            reportInterDoctor.setDoctorId(JsonUtils.getString(jo, "doctorId"));
                            reportInterDoctor.setHospitalName(JsonUtils.getString(jo, "hospitalName"));
                            reportInterDoctor.setRoomName(JsonUtils.getString(jo, "roomName"));
                            reportInterDoctor.setDoctorTitle(JsonUtils.getString(jo, "doctorTitle"));
                            // The expertise text is read from the key doctorExports exactly as
                            // spelled.
                            reportInterDoctor.setDoctorExports(JsonUtils.getString(jo, "doctorExports"));
                            reportInterDoctor.setReportInterContent(JsonUtils.getString(jo, "reportInterContent"));
                            reportInterDoctor.setReportInterTime(JsonUtils.getString(jo, "reportInterTime"));

                            reportInterDoctorList.add(reportInterDoctor);
                        }
                    }
                }
            }

            // The list passed on is never null here, only possibly empty.
            dispatchSuccess(time, message, reportInterDoctorList);
        } catch (Exception e) {
            // Catching Exception means a non-object body or any runtime error while reading an
            // entry fails the whole call with an empty message.
            Logger.e(e);
            dispatchFailure(time, "", 2001);
        }
    }
}
