/*
 * Marks a help call as complete for a patient by posting patientId to the help-complete endpoint.
 * Success passes the server message through; failures are dispatched with 2002 for code IB7620 and
 * 2001 for any other code.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;

/**
 * 呼叫完成
 */
public class HelpCompleteRequest extends ApiRequest<Void> {

    public HelpCompleteRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/doctor/help/complete");
    }

    // 完成呼叫
    public void completeHelp(String patientId) {
        putString("patientId", patientId);
    }

    @Override
    protected void onFailure(String code, String result, String time, String msg) {
        if ("IB7620".equals(code)) {
            dispatchFailure(time, msg, 2002);
        } else {
            dispatchFailure(time, msg, 2001);
        }
    }

    @Override
    protected void onSuccess2(String code, String result, String time, String msg) {
        dispatchSuccess(time, msg, null);
    }
}
