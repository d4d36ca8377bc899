/*
 * Sends a doctor's acceptance or refusal of a follow-up application and updates the local message
 * to match. replyFollowUp must run first: it stores the message, the choice and the reason, and
 * casts the message's content object to PatientApplyInfo, which both handlers use for the patient
 * name. The refused flag picks the service code. The same flag later picks the saved message code
 * (0000001 when refused, 0000002 when accepted) and the reminder strings. Failure codes "101" and
 * "102" save the message with 0000006 or 0000005 and are still dispatched as success.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.Logger;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.message3.MessageManager;
import com.zenvator.doctor.model.PatientApplyInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理随诊申请，接受或拒绝
 */
public class FollowupReplyRequest extends ApiRequest<Void> {

    private PatientApplyInfo followUpContent;
    private MsgBean msg;
    private boolean refused;
    private String refuseReason;

    private MessageManager dataManager;

    public FollowupReplyRequest(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
        dataManager = MessageManager.getInstance();
    }

    /**
     * @param msg          随诊申请消息
     * @param refused      是否拒绝
     * @param refuseReason 拒绝理由
     */
    public void replyFollowUp(MsgBean msg, boolean refused, String refuseReason) {
        this.msg = msg;
        this.refused = refused;
        this.refuseReason = refuseReason;
        // The content object must be a PatientApplyInfo; otherwise the cast throws before any
        // request data is built.
        this.followUpContent = (PatientApplyInfo) msg.getMsgContentObj();

        JSONObject data = new JSONObject();
        JSONObject model = new JSONObject();
        JSONObject doctorMessage = new JSONObject();
        try {
            doctorMessage.put("id", msg.getMsgId());
            // messRefuse is only sent when refusing, so an acceptance carries just the message id
            // and patient uid.
            if (refused) {
                doctorMessage.put("messRefuse", refuseReason);
            }
            doctorMessage.put("uid", followUpContent.getPatientId());

            model.put("id", followUpContent.getId());
            model.put("patientId", followUpContent.getPatientId());
            data.put("model", model);
            data.put("doctorMessage", doctorMessage);
        } catch (JSONException e) {
            Logger.error(e);
        }

        putString("servicecode", refused ? "IFollowUpService_sendRefuseMsg" : "IFollowUpService_acceptFollowUp");
        putString("plant", "ANDROID");
        putJsonObject("data", data);
    }

    @Override
    protected void onFailure(String code, String result, String time, String msg) {
        if ("101".equals(code)) {
            dataManager.saveAndMarkRead(this.msg, time, "0000006", getFormattedString(R.string.sz_msg_doctor_desc_state_3, followUpContent.getPatientName()));
            dispatchSuccess(time, msg, null);
        } else if ("102".equals(code)) {
            dataManager.saveAndMarkRead(this.msg, time, "0000005", getString2(R.string.yb_dealed_on_other_device));
            dispatchSuccess(time, msg, null);
        } else {
            dispatchFailure(time, msg, 2001);
        }
    }

    @Override
    protected void onSuccess2(String code, String result, String time, String msg) {
        String msgDesc;
        if (refused) {
            // Both the in-memory content object and the message's JSON content receive the reason
            // before saving, so they match.
            followUpContent.setRefuse(refuseReason);
            //如果拒绝，要更新消息内容里面的拒绝理由
            this.msg.updateMsgContent("messRefuse", refuseReason);
            msgDesc = getFormattedString(R.string.sz_msg_doctor_desc_state_5, followUpContent.getPatientName());
        } else {
            msgDesc = getFormattedString(R.string.sz_msg_doctor_desc_state_2, followUpContent.getPatientName());
        }
        dataManager.saveAndMarkRead(this.msg, time, refused ? "0000001" : "0000002", msgDesc);
        // The msg parameter is reused for the toast text, replacing the server's message with a
        // local string chosen by refused.
        msg = getString2(refused ? R.string.refuse_zx_remind : R.string.accept_zx_remind);
        dispatchSuccess(time, msg, null);
    }
}
