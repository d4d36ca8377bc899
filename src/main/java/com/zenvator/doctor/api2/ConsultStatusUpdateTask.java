/*
 * Accepts a consultation offered in a message and records the outcome in the local message store.
 * submitConsultStatus keeps the MsgBean in a field that the callbacks read later, so it must be
 * called before the response arrives. The body sends the bizId under model, the message id and the
 * current user code under doctorMessage, and the message creator under patient. On success, and on
 * server codes 101 and 102, the message is saved and marked read with a status code and a reminder
 * text, and the caller gets success; any other failure gives code 2001.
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
 * 接受会诊
 */
public class ConsultStatusUpdateTask extends ApiRequest<Void> {

    /**
     * MessageManager singleton, fetched once in the constructor and used by both callbacks.
     */
    private MessageManager messageManager;

    /**
     * Set by submitConsultStatus and read by both callbacks to save and mark the message read.
     */
    private MsgBean msgBean;

    public ConsultStatusUpdateTask(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
        this.messageManager = MessageManager.getInstance();
    }

    /**
     * 请求接受会诊
     *
     * @param msgBean
     *      消息对象
     */
    public void submitConsultStatus(MsgBean msgBean) {
        this.msgBean = msgBean;
        JSONObject dataJo = new JSONObject();
        JSONObject modelJo = new JSONObject();
        JSONObject doctorMessageJo = new JSONObject();
        JSONObject patientJo = new JSONObject();
        try {
            doctorMessageJo.put("id", msgBean.getMsgId());
            doctorMessageJo.put("usercode", getAppConfig().getUserValue("userCode"));
            modelJo.put("id", msgBean.getBizId());
            // The message's createBy value is sent as the patient id.
            patientJo.put("id", msgBean.getCreateBy());

            dataJo.put("model", modelJo);
            dataJo.put("doctorMessage", doctorMessageJo);
            dataJo.put("patient", patientJo);
        } catch (JSONException e) {
            Logger.e(e);
        }
        putString("servicecode", "IConsulationService_updateConsulStatus");
        putString("plant", "ANDROID");
        putJsonObject("data", dataJo);
    }

    @Override
    protected void onFailure(String code, String data, String time, String message) {
        // Code 101 is treated as a success for the caller. The message is stored with a formatted
        // reminder that includes the patient's name.
        if ("101".equals(code)) {
            String patientName = "";
            try {
                // The name comes from the message content JSON. If that content is not valid JSON
                // or has no patient object, the name stays empty and the reminder is still saved.
                JSONObject contentJo = new JSONObject(msgBean.getMsgContent());
                JSONObject patientJo = JsonUtils.getJSONObject(contentJo, "patient");

                if (patientJo != null) {
                    patientName = JsonUtils.getString(patientJo, "patientName");
                }
            } catch (JSONException e) {
                Logger.e(e);
            }

            messageManager.saveAndMarkRead(msgBean, time, "0000006", getFormattedString(R.string.dealwith_outtime_hz_remind, patientName));
            dispatchSuccess(time, message, null);
        } else if ("102".equals(code)) {
            // Code 102 is also turned into success, with the yb_dealed_on_other_device text as the
            // reminder.
            messageManager.saveAndMarkRead(msgBean, time, "0000005", getString2(R.string.yb_dealed_on_other_device));
            dispatchSuccess(time, message, null);
        } else {
            dispatchFailure(time, message, 2001);
        }
    }

    @Override
    protected void onSuccess2(String code, String data, String time, String message) {
        // The normal success path stores its own status code and reminder, then passes a local
        // accept-success string in place of the server message.
        messageManager.saveAndMarkRead(msgBean, time, "0000002", getString2(R.string.accept_hz_remind));
        dispatchSuccess(time, getString2(R.string.yb_consult_meet_accept_success), null);
    }
}
