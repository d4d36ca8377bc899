/*
 * Accepts a face diagnosis request. When the server answers with either of two specific codes, it
 * writes a new state to the stored diagnosis record and its message. acceptFaceDiagnose must run
 * first: it stores both beans, which onFailure and updateMzState read, and sends the patient id
 * and message id taken from the MzBean. Success passes the server message with no data.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.bean.db.MzBean;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.message3.MessageManager;

/**
 * 接受面诊任务
 */
public class FaceDiagnoseAcceptTask extends ApiRequest<Void> {

    private MzBean mzBean;

    private MsgBean msgBean;

    public FaceDiagnoseAcceptTask(Context context) {
        super(context, "ip_port", "api-web/", "facediagnose/doctor/accept");
    }

    /**
     * Sets handle time, state and result text on the bean, then updates every stored row that
     * matches the current user id and this mzId. It then puts the bean into the message content
     * and saves the message as read, with an empty status code and the same text.
     */
    private void updateMzState(String time, int state, String desc) {
        mzBean.setHandleTime(time);
        mzBean.setState(state);
        mzBean.setResult(desc);
        mzBean.updateAll("userId=? and mzId=?", getAppConfig().getUserValue("userId"), mzBean.getMzId());
        msgBean.setMsgContentObj(mzBean);

        MessageManager.getInstance().saveAndMarkRead(msgBean, time, "", desc);
    }

    /**
     * 请求接受面诊
     *
     * @param msgBean
     *      消息对象
     * @param mzBean
     *      面诊对象
     */
    public void acceptFaceDiagnose(MsgBean msgBean, MzBean mzBean) {
        this.msgBean = msgBean;
        this.mzBean = mzBean;

        putString("patientId", mzBean.getPatientId());
        putString("messageId", mzBean.getMsgId());
    }

    @Override
    protected void onFailure(String code, String data, String time, String message) {
        int state = mzBean.getState();
        // Only state 1 counts as accepted; this choice picks which state of each pair is written
        // below.
        boolean isAccepted = (state == 1);

        // Example: if the current state is 1 and the code is IB7450, state 8 and its description
        // are written and failure 2008 is reported; any other current state writes 9.
        if ("IB7450".equals(code)) {
            updateMzState(time, isAccepted ? 8 : 9, getString2(isAccepted ? R.string.book_mz_desc_state_8 : R.string.book_mz_desc_state_9));
            dispatchFailure(time, message, 2008);
        } else if ("IB7451".equals(code)) {
            // IB7451 writes 11 for state 1 and 12 otherwise, always with the other-device text,
            // and reports failure 2009.
            updateMzState(time, isAccepted ? 11 : 12, getString2(R.string.yb_dealed_on_other_device));
            dispatchFailure(time, message, 2009);
        } else {
            dispatchFailure(time, message, 2001);
        }
    }

    @Override
    protected void onSuccess2(String code, String data, String time, String message) {
        dispatchSuccess(time, message, null);
    }
}
