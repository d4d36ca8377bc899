/*
 * Marks triage as complete for a patient by posting patientId. Server code IB7520 is reported as
 * failure 2002 and any other failure as 2001, so callers can tell that case apart. Success passes
 * the server message with no data.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;

/**
 * 完成分诊任务
 */
public class TriageGuideCompleteTask extends ApiRequest<Void> {

    public TriageGuideCompleteTask(Context context) {
        super(context, "ip_port", "api-web/", "v34/doctor/triageGuide/complete");
    }

    /**
     * 请求完成分诊任务
     *
     * @param patientId
     *      患者id
     */
    public void completeTriage(String patientId) {
        putString("patientId", patientId);
    }

    @Override
    protected void onFailure(String code, String data, String time, String message) {
        if ("IB7520".equals(code)) {
            dispatchFailure(time, message, 2002);
        } else {
            dispatchFailure(time, message, 2001);
        }
    }

    @Override
    protected void onSuccess2(String code, String data, String time, String message) {
        dispatchSuccess(time, message, null);
    }
}
