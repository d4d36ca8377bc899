/*
 * Sends a doctor's refusal of a face-diagnosis booking and mirrors the outcome into the local
 * MzBean record and its message. refuse captures the message, bean and reason, and records whether
 * the bean's state was 1 before the call. Each handler branch picks its target state from that
 * flag and goes through updateMzState. That method writes handle time, state and result text to
 * the stored bean, re-attaches the bean to the message and saves the message.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.bean.db.MzBean;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.message3.MessageManager;

/**
 * 拒绝面诊
 */
public class FaceDiagnoseRefuseRequest extends ApiRequest<Void> {

    private MsgBean msg;
    private MzBean mzBean;
    private String refuseReason;
    private boolean isPending;

    public FaceDiagnoseRefuseRequest(Context context) {
        super(context);
        setUrlFromConfig("ip_port", "api-web/", "facediagnose/doctor/refuse");
    }

    /**
     * The update is scoped to the current user's userId and this bean's mzId; the message is then
     * saved with an empty message code and the result text as its description.
     */
    private void updateMzState(String time, int state, String result) {
        mzBean.setHandleTime(time);
        mzBean.setState(state);
        mzBean.setResult(result);
        mzBean.updateAll("userId=? and mzId=?", getAppConfig().getUserValue("userId"), mzBean.getMzId());
        msg.setMsgContentObj(mzBean);
        MessageManager.getInstance().saveAndMarkRead(msg, time, "", result);
    }

    public void refuse(MsgBean msg, MzBean bean, String refuseReason) {
        this.msg = msg;
        this.mzBean = bean;
        this.refuseReason = refuseReason;
        // isPending is captured before any state change because updateMzState overwrites the
        // bean's state; e.g. state 1 leads to 7 on success, 8 on IB7440 or IB7450, and 11 on
        // IB7441, while any other starting state gives 5, 9 or 12.
        this.isPending = bean.getState() == 1;

        putString("patientId", bean.getPatientId());
        putString("messageId", bean.getMsgId());
        putString("messRefuse", refuseReason);
    }

    @Override
    protected void onFailure(String code, String result, String time, String msg) {
        int state;
        if ("IB7440".equals(code) || "IB7450".equals(code)) {
            state = isPending ? 8 : 9;
            updateMzState(time, state, getString2(isPending ? R.string.book_mz_desc_state_8 : R.string.book_mz_desc_state_9));
            dispatchSuccess(time, msg, null);
        } else if ("IB7441".equals(code)) {
            state = isPending ? 11 : 12;
            updateMzState(time, state, getString2(R.string.yb_dealed_on_other_device));
            dispatchSuccess(time, msg, null);
        } else {
            dispatchFailure(time, msg, 2001);
        }
    }

    @Override
    protected void onSuccess2(String code, String result, String time, String msg) {
        mzBean.setRefuse(refuseReason);
        int state = isPending ? 7 : 5;
        updateMzState(time, state, getString2(isPending ? R.string.book_mz_desc_state_7 : R.string.book_mz_desc_state_5));
        dispatchSuccess(time, getString2(R.string.book_mz_refuse_success), null);
    }
}
