/*
 * Asks the control endpoint to add a special record for a patient, using service code
 * ISpecialRecordService_add with the patient id under model. Success passes the server message
 * with no data; failure passes it with code 2001.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加特殊档案
 */
public class SpecialRecordAddTask extends ApiRequest<Void> {

    public SpecialRecordAddTask(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
    }

    /**
     * A null patientId leaves model empty, because org.json drops a key whose value is null; the
     * request is still sent.
     */
    public void addSpecialRecord(String patientId) {
        JSONObject modelJo = new JSONObject();
        JSONObject dataJo = new JSONObject();
        try {
            modelJo.put("patientId", patientId);

            dataJo.put("model", modelJo);
        } catch (JSONException e) {
            Logger.e(e);
        }
        putString("servicecode", "ISpecialRecordService_add");
        putString("plant", "ANDROID");
        putJsonObject("data", dataJo);
    }

    @Override
    protected void onFailure(String code, String data, String time, String message) {
        dispatchFailure(time, message, 2001);
    }

    @Override
    protected void onSuccess2(String code, String data, String time, String message) {
        dispatchSuccess(time, message, null);
    }
}
