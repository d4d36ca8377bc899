/*
 * Sends a doctor's refusal of a consultation and keeps the matching local message in step with the
 * server's answer. refuseConsult stores the message and reason, then builds "data" from the
 * message's id, biz id and creator; the creator is used both as the doctorMessage uid and as the
 * patient id. It must run before the request goes out, because the handlers dereference the stored
 * message. On success the reason is written into the message content and the message is saved with
 * code 0000001. Failure codes "101" and "102" also save it, with 0000006 and 0000005, and are
 * dispatched as success; other codes become failure 2001.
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
 * 拒绝会诊
 */
public class ConsultRefuseRequest extends ApiRequest<Void> {

    private MsgBean msg;
    private String refuseReason;
    private MessageManager dataManager;

    public ConsultRefuseRequest(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
        dataManager = MessageManager.getInstance();
    }

    public void refuseConsult(MsgBean msg, String refuseReason) {
        this.msg = msg;
        this.refuseReason = refuseReason;

        JSONObject data = new JSONObject();
        JSONObject model = new JSONObject();
        JSONObject doctorMessage = new JSONObject();
        JSONObject patient = new JSONObject();
        try {
            doctorMessage.put("id", msg.getMsgId());
            doctorMessage.put("messRefuse", refuseReason);
            doctorMessage.put("uid", msg.getCreateBy());

            model.put("id", msg.getBizId());
            patient.put("id", msg.getCreateBy());
            data.put("model", model);
            data.put("doctorMessage", doctorMessage);
            data.put("patient", patient);
        } catch (JSONException e) {
            Logger.error(e);
        }
        putString("servicecode", "IConsulationService_doctorRefuseConsultation");
        putString("plant", "ANDROID");
        putJsonObject("data", data);
    }

    @Override
    protected void onFailure(String code, String result, String time, String msg) {
        if ("101".equals(code)) {
            String patientName = "";
            try {
                // Reading the name from the stored content tolerates bad JSON: the error is logged
                // and the name stays empty.
                JSONObject patient = JsonUtils.getJsonObject(new JSONObject(this.msg.getMsgContent()), "patient");
                if (patient != null) {
                    patientName = JsonUtils.getString(patient, "patientName");
                }
            } catch (JSONException e) {
                Logger.error(e);
            }
            dataManager.saveAndMarkRead(this.msg, time, "0000006", getFormattedString(R.string.dealwith_outtime_hz_remind, patientName));
            // The server's own msg text is passed through as the success message here, unlike
            // onSuccess2, which uses a local string.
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
        // The reason is merged into the message's JSON content before saving, so later reads of
        // the stored message include the refusal text.
        this.msg.updateMsgContent("refuseContent", refuseReason);
        dataManager.saveAndMarkRead(this.msg, time, "0000001", getString2(R.string.refuse_hz_remind));
        dispatchSuccess(time, getString2(R.string.yb_consult_meet_refuse_success), null);
    }
}
