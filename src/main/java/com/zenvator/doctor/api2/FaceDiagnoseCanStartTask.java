/*
 * Asks the server whether a face diagnosis for the given patient may start. The answer is only
 * which callback runs: success gives the server message with no data, and failure gives code 2001.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;

/**
 * 检查面诊是否可以开启的任务
 */
public class FaceDiagnoseCanStartTask extends ApiRequest<Void> {

    public FaceDiagnoseCanStartTask(Context context) {
        super(context, "ip_port", "api-web/", "facediagnose/doctor/canStart");
    }

    /**
     * 请求检查面诊是否可以开启的任务
     *
     * @param patientId
     *      患者id
     */
    public void checkCanStart(String patientId) {
        putString("patientId", patientId);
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
