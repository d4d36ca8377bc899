/*
 * Builds and handles the consultation-completion call to DoctorClient/Control.do. completeConsult
 * must run before the request is sent. It looks up the local message with biz type 3 for the
 * consult id, keeps it in consultMsg, and packs the consult id, suggestion and patient id under
 * "data". Both response handlers reuse consultMsg. A success, or a failure with code "101",
 * rewrites that message through MessageManager and is reported as success with the message as
 * payload. Every other failure code is dispatched as failure 2001.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.message3.MessageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会诊完成
 */
public class CompleteConsultRequest extends ApiRequest<MsgBean> {

    private MsgBean consultMsg;
    private MessageManager dataManager;

    public CompleteConsultRequest(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
        dataManager = MessageManager.getInstance();
    }

    public void completeConsult(String consultId, String suggestion, String patientId) {
        // findByBizId may return null; both handlers check for that and fall back to a fresh
        // MsgBean that carries only a message code, so callers still get a non-null payload.
        consultMsg = dataManager.findByBizId(3, consultId);
        JSONObject model = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject patient = new JSONObject();
        try {
            model.put("id", consultId);
            model.put("suggestion", suggestion);
            patient.put("id", patientId);
            data.put("model", model);
            data.put("patient", patient);
        } catch (JSONException e) {
            Logger.error(e);
        }
        // servicecode selects the server operation and plant is fixed to ANDROID; both are sent
        // alongside the JSON "data" object.
        putString("servicecode", "IConsulationService_CompleteConsultation");
        putString("plant", "ANDROID");
        putJsonObject("data", data);
    }

    @Override
    protected void onFailure(String code, String result, String time, String msg) {
        // Code "101" counts as a handled outcome rather than an error: the stored message is
        // updated to code 0000006, and the caller receives dispatchSuccess with a local toast
        // string.
        if ("101".equals(code)) {
            if (consultMsg == null) {
                consultMsg = new MsgBean();
                consultMsg.setMsgCode("0000006");
            } else {
                String patientName = "";
                try {
                    // The patient name is read from the "patient" object inside the message's JSON
                    // content; if the content is not valid JSON, the name stays empty and the
                    // formatted reminder is still saved.
                    JSONObject patient = JsonUtils.getJsonObject(new JSONObject(consultMsg.getMsgContent()), "patient");
                    if (patient != null) {
                        patientName = JsonUtils.getString(patient, "patientName");
                    }
                } catch (JSONException e) {
                    Logger.error(e);
                }
                dataManager.saveAndMarkRead(consultMsg, time, "0000006", getFormattedString(R.string.dealwith_outtime_hz_remind, patientName));
            }
            dispatchSuccess(time, getString2(R.string.complete_consult_hz_timeout_toast), consultMsg);
        } else {
            dispatchFailure(time, msg, 2001);
        }
    }

    @Override
    protected void onSuccess2(String code, String result, String time, String msg) {
        if (consultMsg != null) {
            dataManager.saveAndMarkRead(consultMsg, time, "0000004", getString2(R.string.complete_hz_remind));
        } else {
            consultMsg = new MsgBean();
            consultMsg.setMsgCode("0000004");
        }
        dispatchSuccess(time, getString2(R.string.yb_consult_meet_finished), consultMsg);
    }
}
