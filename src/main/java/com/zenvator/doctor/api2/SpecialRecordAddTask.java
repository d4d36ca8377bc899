package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.Logger;
import f.b.b_2;
import f.b.c_2;

/**
 * 添加特殊档案
 */
public class SpecialRecordAddTask extends ApiRequest<Void> {

    public SpecialRecordAddTask(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
    }

    /**
     * Sends the patient id inside data.model through the shared control endpoint. The outcome is
     * carried only by success or failure.
     */
    public void addSpecialRecord(String patientId) {
        c_2 modelJo = new c_2();
        c_2 dataJo = new c_2();
        try {
            modelJo.F("patientId", patientId);

            dataJo.F("model", modelJo);
        } catch (b_2 e) {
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
