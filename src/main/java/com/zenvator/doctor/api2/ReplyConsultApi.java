/*
 * Sends a doctor's reply to a patient consultation through the service-code endpoint and records
 * the outcome on the local message. setReplyData must run first: it stores the MsgBean and reply
 * text and builds data with model, doctorMessage and patient. The patient id and the doctorMessage
 * uid both come from the message's creator. Success and the failure codes 101 and 102 each save
 * the message as read with their own code and description.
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

public class ReplyConsultApi extends ApiRequest<Void> {

    private MsgBean message;
    private String replyContent;
    /**
     * Fetched once when the request object is created, then shared by both callbacks.
     */
    private MessageManager dataManager = MessageManager.getInstance();

    public ReplyConsultApi(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
    }

    public void setReplyData(MsgBean msgBean, String suggest) {
        message = msgBean;
        replyContent = suggest;

        JSONObject data = new JSONObject();
        JSONObject model = new JSONObject();
        JSONObject doctorMessage = new JSONObject();
        JSONObject patient = new JSONObject();
        try {
            doctorMessage.put("id", msgBean.getMsgId());
            doctorMessage.put("uid", msgBean.getCreateBy());
            // The consultation is identified by the message's bizId, while doctorMessage carries
            // its msgId.
            model.put("id", msgBean.getBizId());
            model.put("suggestion", suggest);
            patient.put("id", msgBean.getCreateBy());

            data.put("model", model);
            data.put("doctorMessage", doctorMessage);
            data.put("patient", patient);
        } catch (JSONException e) {
            Logger.e(e);
        }

        putString("servicecode", "IConsulationService_replyConsultation");
        putString("plant", "ANDROID");
        putJsonObject("data", data);
    }

    @Override
    protected void onFailure(String code, String msg, String actionId, String token) {
        if("101".equals(code)){//已超时
            // The name stays empty when the stored content has no patient object or fails to
            // parse, and the reminder is then formatted with an empty name.
            String patientName = "";
            try {
                JSONObject obj = JsonUtils.getObject(new JSONObject(message.getMsgContent()), "patient");
                if(obj!=null){
                    patientName = JsonUtils.getString(obj,"patientName");
                }
            } catch (JSONException e) {
                Logger.e(e);
            }
            // Codes 101 and 102 are dispatched as success, after saving with codes 0000006 and
            // 0000005 respectively. Any other code fails with 2001 and leaves the message unsaved.
            dataManager.saveAndMarkRead(message, actionId, "0000006", getFormattedString(R.string.dealwith_outtime_hz_remind, patientName));
            dispatchSuccess(actionId, token, null);
        } else if("102".equals(code)){//已处理
            dataManager.saveAndMarkRead(message, actionId, "0000005", getString2(R.string.yb_dealed_on_other_device));
            dispatchSuccess(actionId, token, null);
        } else {
            dispatchFailure(actionId, token, 2001);
        }
    }

    @Override
    protected void onSuccess2(String code, String msg, String actionId, String token) {
        // The reply text is written into the message content before the save with code 0000003, so
        // the saved message carries it.
        message.updateMsgContent("replyContent", replyContent);
        dataManager.saveAndMarkRead(message, actionId, "0000003", getString2(R.string.reply_hz_remind));

        dispatchSuccess(actionId, getString2(R.string.consult_meet_reply_success), null);
    }

}
