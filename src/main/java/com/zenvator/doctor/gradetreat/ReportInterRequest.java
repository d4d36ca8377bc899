/*
 * Sends a doctor's accept or refuse answer to a report-interpretation invitation carried by a
 * MsgBean, then records the outcome on that message. The constructor's refuse flag picks both the
 * endpoint and the parameter key. addReportParams must run before the request completes, because
 * both callbacks use the msgBean and patientName it stores. Two pairs of server codes are still
 * reported as success, after the message is updated.
 */
package com.zenvator.doctor.gradetreat;

import android.content.Context;

import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.message3.MessageManager;
import com.zenvator.doctor.model.PatientApplyInfo;

import app.http.request.ApiRequest;

/**
 * 报告解读邀请，同意拒绝
 */

public class ReportInterRequest extends ApiRequest<Void> {

    /**
     * Fixed at construction, this flag decides refuse versus reply for every later step.
     */
    private boolean refuse;
    private MessageManager msgManager;
    private MsgBean msgBean;
    private String patientName;
    private String refuseText;

    public ReportInterRequest(Context context, boolean refuse) {
        super(context);
        this.refuse = refuse;
        msgManager = MessageManager.getInstance();
        setUrlFromConfig("ip_port", "api-web/", refuse ? "doctor/reportInter/refuse" : "doctor/reportInter/reply");
    }

    /**
     * Expects the message's content object to be a PatientApplyInfo; any other type throws
     * ClassCastException here. The text goes under "messRefuse" when refusing and "content"
     * otherwise, and it is kept only in the refuse case, for writing back later.
     */
    public void addReportParams(MsgBean msgBean, String content) {
        this.msgBean = msgBean;
        PatientApplyInfo patientApplyInfo = (PatientApplyInfo) msgBean.getMsgContentObj();
        patientName = patientApplyInfo.getPatientName();
        putString("patientId", patientApplyInfo.getPatientId());
        putString("msgId", msgBean.getMsgId());
        putString("reportInterId", msgBean.getBizId());
        putString(refuse ? "messRefuse" : "content", content);
        if (refuse) {
            refuseText = content;
        }
    }

    @Override
    protected void onSuccess2(String tokenId, String resultMsg, String requestAction, String resultRemark) {
        // On refusal, the refusal text is written into both the parsed content object and the
        // message's stored content before saving.
        if (refuse) {
            PatientApplyInfo patientApplyInfo = (PatientApplyInfo) msgBean.getMsgContentObj();
            patientApplyInfo.setRefuse(refuseText);
            msgBean.updateMsgContent("refuse", refuseText);
        }
        String msgSubContent = getFormattedString(refuse ? R.string.report_read_msg_refuse_content : R.string.report_read_msg_accept_content, patientName);
        msgManager.saveAndMarkRead(msgBean, requestAction, refuse ? "0000001" : "0000002", msgSubContent);

        // The same success toast string is used for both accept and refuse.
        dispatchSuccess(requestAction, getString2(R.string.refuse_report_read_success_toast), null);
    }

    @Override
    protected void onFailure(String code, String resultRemark, String requestAction, String resultRemark2) {
        String msgSubContent = null;
        // For these codes the message is still saved and marked read, and the caller gets success
        // with the fourth argument as its message.
        if ("IBA030".equals(code) || "IBA040".equals(code)) {
            // 邀请已超时
            msgSubContent = getFormattedString(R.string.report_read_msg_timeout_content, patientName);
            msgManager.saveAndMarkRead(msgBean, requestAction, "0000006", msgSubContent);
            dispatchSuccess(requestAction, resultRemark2, null);
        } else if ("IBA031".equals(code) || "IBA041".equals(code)) {
            // 已处理过
            msgSubContent = getFormattedString(R.string.yb_dealed_on_other_device, patientName);
            msgManager.saveAndMarkRead(msgBean, requestAction, "0000005", msgSubContent);
            // The already-handled case also dispatches success after saving and marking the
            // message read.
            dispatchSuccess(requestAction, resultRemark2, null);
        } else {
            // Any other code is a plain failure, and this branch makes no MessageManager call.
            dispatchFailure(requestAction, resultRemark2, 2001);
        }
    }
}
