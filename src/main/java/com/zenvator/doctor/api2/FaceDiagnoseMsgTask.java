/*
 * Fetches the newest face diagnosis message for a patient and stores it through MessageManager.
 * The response's faceDiagnose object is saved only when it is present and has createTime, and the
 * caller gets success either way, with no data. A body that is not a JSON object is reported as
 * failure 2001 with an empty message.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.message3.MessageManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取面诊最新消息
 */
public class FaceDiagnoseMsgTask extends ApiRequest<Void> {

    public FaceDiagnoseMsgTask(Context context) {
        super(context, "ip_port", "api-web/", "doctor/faceDiagnose/msgNew");
    }

    /**
     * 请求面诊最新消息
     *
     * @param patientId
     *      患者id
     */
    public void requestFaceDiagnoseMsg(String patientId) {
        putString("patientId", patientId);
    }

    @Override
    protected void onFailure(String code, String data, String time, String message) {
        dispatchFailure(time, message, 2001);
    }

    @Override
    protected void onSuccess2(String code, String data, String time, String message) {
        try {
            JSONObject faceDiagnoseJo = JsonUtils.getJSONObject(new JSONObject(data), "faceDiagnose");
            // If there is no object, or it has no createTime, nothing is saved but success is
            // still dispatched.
            if (faceDiagnoseJo != null && faceDiagnoseJo.has("createTime")) {
                MessageManager.getInstance().saveMessageFromContent(faceDiagnoseJo, false);
            }
            dispatchSuccess(time, message, null);
        } catch (JSONException e) {
            Logger.e(e);
            dispatchFailure(time, "", 2001);
        }
    }
}
