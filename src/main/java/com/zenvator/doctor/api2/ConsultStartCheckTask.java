/*
 * Asks the control endpoint whether a consultation may be started. The consultation id goes under
 * model and the follow-up id under a separate followUp object. The answer is carried only by which
 * callback runs: success passes the server message with no data, failure passes it with code 2001.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查会诊是否可以开启的任务
 */
public class ConsultStartCheckTask extends ApiRequest<Void> {

    public ConsultStartCheckTask(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
    }

    /**
     * 请求检查会诊是否可以开启的任务
     *
     * @param followUpId
     *      随访id
     * @param id
     *      会诊id
     */
    public void checkConsultStart(String id, String followUpId) {
        JSONObject dataJo = new JSONObject();
        JSONObject modelJo = new JSONObject();
        JSONObject followUpJo = new JSONObject();
        try {
            followUpJo.put("id", followUpId);
            modelJo.put("id", id);
            dataJo.put("model", modelJo);
            dataJo.put("followUp", followUpJo);
        } catch (JSONException e) {
            Logger.e(e);
        }
        putString("servicecode", "IConsulationService_judgeStartConsulation");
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
