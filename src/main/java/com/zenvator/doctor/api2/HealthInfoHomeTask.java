/*
 * Loads a patient's health overview from the v39 home endpoint and splits it into three values in
 * one map. putPatientId sets the only parameter. onSuccess2 reads "patient" into a PatientInfo
 * stored under "patientBean", "followUpList" into ConsultationInfo objects under "adviceList", and
 * "recordList" into CheckReport objects under "recordList". Callers must use these map keys and
 * cast each value to its type, and any JSON parse error fails the whole request with code 2001.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.CheckReport;
import com.zenvator.doctor.model.ConsultationInfo;
import com.zenvator.doctor.model.PatientInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthInfoHomeTask extends ApiRequest<Map<String,Object>> {

    public HealthInfoHomeTask(Context context) {
        super(context, "ip_port", "api-web/", "v39/doctor/healthInfo/home");
    }
    public void putPatientId(String patientId) {
        putString("patientId", patientId);
    }

    @Override
    protected void onFailure(String customId, String serviceCode, String requestId, String error) {
        dispatchFailure(requestId, error, 2001);
    }

    @Override
    protected void onSuccess2(String customId, String result, String requestId, String message) {
        try {
            // After a successful parse, all three keys are present even when a list is empty,
            // because each list is put whether or not its array exists.
            Map<String,Object> map = new HashMap<>();
            JSONObject object = new JSONObject(result);
            JSONObject patientObj = JsonUtils.getObject(object,"patient");
            PatientInfo patientInfo = new PatientInfo();
            // The patient fields, age included, are all copied as strings.
            patientInfo.setPatientId(JsonUtils.getString(patientObj,"patientId"));
            patientInfo.setPatientName(JsonUtils.getString(patientObj,"patientName"));
            patientInfo.setSex(JsonUtils.getString(patientObj,"sex"));
            patientInfo.setAge(JsonUtils.getString(patientObj,"age"));
            patientInfo.setAvatar(JsonUtils.getString(patientObj, "avatar"));
            map.put("patientBean",patientInfo);

            List<ConsultationInfo> followUpList = new ArrayList<>();
            JSONArray followUps = JsonUtils.getArray(object,"followUpList");
            // A missing followUpList gives an empty adviceList rather than a failure, and null
            // entries are skipped.
            if (followUps != null) {
                for (int i = 0; i < followUps.length(); i++) {
                    JSONObject followUp = JsonUtils.getObject(followUps, i);
                    if (followUp != null) {
                        ConsultationInfo info = new ConsultationInfo();
                        // The mapping mirrors FollowUpListTask: followUpId becomes the id, and
                        // havePresc is true only for exactly 1.
                        info.setId(JsonUtils.getString(followUp, "followUpId"));
                        info.setEndTime(JsonUtils.getString(followUp, "endTime"));
                        info.setSuggestion(JsonUtils.getString(followUp, "suggestion"));
                        info.setDoctorName(JsonUtils.getString(followUp, "doctorName"));
                        info.setOrgName(JsonUtils.getString(followUp, "orgName"));
                        info.setHavePresc(JsonUtils.getInt(followUp, "havePresc") == 1);
                        info.setStatus(JsonUtils.getString(followUp, "status"));
                        followUpList.add(info);
                    }
                }
            }


            map.put("adviceList",followUpList);

            List<CheckReport> checkReportList = new ArrayList<>();
            JSONArray healthRecords = JsonUtils.getArray(object,"recordList");
            if (healthRecords != null) {
                for (int i = 0; i < healthRecords.length(); i++) {
                    JSONObject healthRecord = JsonUtils.getObject(healthRecords, i);
                    if (healthRecord != null) {
                        CheckReport checkReport = new CheckReport();
                        checkReport.setHospitalName(JsonUtils.getString(healthRecord,"hospitalName"));
                        checkReport.setCheckTime(JsonUtils.getString(healthRecord,"checkTime"));
                        checkReport.setRoomName(JsonUtils.getString(healthRecord,"roomName"));
                        checkReport.setId(JsonUtils.getString(healthRecord,"recordId"));
                        // The same filename value fills both the health record name and the file
                        // name.
                        checkReport.setHealthRecordName(JsonUtils.getString(healthRecord,"filename"));
                        checkReport.setFileName(JsonUtils.getString(healthRecord,"filename"));
                        // Here havePic is read as an integer and only 1 counts as true, whereas
                        // HealthRecordListTask reads it as a string compared with "1".
                        checkReport.setHavePic(JsonUtils.getInt(healthRecord,"havePic") == 1);
                        // The integer "type" becomes the recorder type, as in the detail and list
                        // tasks.
                        checkReport.setRecorderType(JsonUtils.getInt(healthRecord,"type"));
                        checkReportList.add(checkReport);

                    }
                }
            }

            // The record list keeps its JSON name "recordList" as the map key, while follow-ups go
            // under "adviceList".
            map.put("recordList",checkReportList);
            dispatchSuccess(requestId, message, map);
        } catch (JSONException e) {
            Logger.e(e);
            dispatchFailure(requestId, "", 2001);
        }
    }
}
