/*
 * Lists a patient's health record files of one type from the v39 list endpoint as CheckReport
 * objects. putListParams sends type as an integer along with recordId and patientId. onSuccess2
 * maps each "fileList" entry, and any failure dispatches code 2001.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.CheckReport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class HealthRecordListTask extends ApiRequest<List<CheckReport>> {

    public HealthRecordListTask(Context context) {
        super(context, "ip_port", "api-web/", "v39/doctor/healthInfo/list");
    }


    public void putListParams(int type, String recordId, String patienId) {
        putInt("type", type);
        putString("recordId", recordId);
        putString("patientId", patienId);
    }

    @Override
    protected void onFailure(String customId, String serviceCode, String requestId, String error) {
        dispatchFailure(requestId, error, 2001);
    }

    @Override
    protected void onSuccess2(String customId, String result, String requestId, String message) {
        try {
            JSONObject object = new JSONObject(result);
            List<CheckReport> list = new ArrayList<>();
            // A missing fileList array gives a successful empty list, and null entries are
            // skipped.
            JSONArray array = JsonUtils.getArray(object, "fileList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject temp = JsonUtils.getObject(array, i);
                    if (temp != null) {
                        CheckReport checkReport = new CheckReport();
                        checkReport.setId(JsonUtils.getString(temp, "recordId"));

                        // filename is copied into both the health record name and the file name.
                        checkReport.setHealthRecordName(JsonUtils.getString(temp, "filename"));
                        checkReport.setFileName(JsonUtils.getString(temp, "filename"));
                        checkReport.setHospitalName(JsonUtils.getString(temp, "hospitalName"));
                        checkReport.setRoomName(JsonUtils.getString(temp, "roomName"));
                        checkReport.setCheckTime(JsonUtils.getString(temp, "checkTime"));
                        checkReport.setRecorderType(JsonUtils.getInt(temp, "type"));
                        // havePic is read as a string and counts as true only when it equals "1"
                        // exactly; for example, "1" gives true, while "0" or "01" gives false.
                        checkReport.setHavePic(JsonUtils.getString(temp, "havePic").equals("1") );


                        list.add(checkReport);
                    }
                }
            }
            dispatchSuccess(requestId, message, list);
        } catch (JSONException e) {
            // JSON parse errors land here and are reported as 2001 with an empty message.
            Logger.e(e);
            dispatchFailure(requestId, "", 2001);
        }
    }
}
