/*
 * Sends a doctor's reply to a patient's leave message and mirrors the result into local storage.
 * setReplyParams must run first: it stores the MsgBean and LyBean used by both callbacks and puts
 * the patient id, doctor id, message id and reply content. On success, the reply fields from the
 * response are copied into the LyBean. On IB7912, the LyBean is marked expired instead. Both paths
 * then go through updateLocalMessage.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.bean.db.LyBean;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.message3.MessageManager;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 医生回复患者留言
 */
public class LeaveMessageReplyApi extends ApiRequest<Map<String,Object>> {

    private MsgBean message;
    private LyBean leaveMessage;

    public LeaveMessageReplyApi(Context context) {
        super(context,"ip_port", "api-web/", "leavemessage/doctor/reply");
    }

    /**
     * Callers pass actionId as syncTime. Every stored row matching the current user id and lyId is
     * updated from the LyBean. The LyBean then becomes the message content, and the message gets
     * the description and time, is marked not new, and is handed to MessageManager.
     */
    private void updateLocalMessage(String syncTime, String desc){
        String userId = getAppConfig().getUserValue("userId");
        leaveMessage.updateAll("userId=? and lyId=?", userId, leaveMessage.getLyId());

        message.setMsgContentObj(leaveMessage);
        message.setMsgContentObj(leaveMessage);
        message.setMsgDesc(desc);
        message.setCreateTime(syncTime);
        message.setNew(false);
        MessageManager.getInstance().updateMessage(message);
    }

    public void setReplyParams(MsgBean msgBean, LyBean lyBean, String replyContent){
        this.message = msgBean;
        this.leaveMessage = lyBean;

        putString("patientId", lyBean.getPatientId());
        // The doctor id is read from the current user's config at the time the parameters are set.
        putString("doctorId", getAppConfig().getUserValue("userId"));
        putString("id", lyBean.getLyId());
        putString("content", replyContent);
    }

    @Override
    protected void onFailure(String s, String msg, String actionId, String token) {
        if("IB7912".equals(s)){//超时
            // Only IB7912 changes local data. The leave message is marked expired and given a
            // timeout description naming the patient, yet a failure with 2008 is still dispatched.
            // IB7913 maps to 2009 and any other code to 2001, with no local change.
            leaveMessage.setExpire(true);
            String desc = getContext().getString(R.string.leave_msg_reply_timeout, leaveMessage.getPatientName());
            updateLocalMessage(actionId, desc);
            dispatchFailure(actionId, token, 2008);
        } else if("IB7913".equals(s)){
            dispatchFailure(actionId, token, 2009);
        }else{
            dispatchFailure(actionId, token, 2001);
        }
    }

    @Override
    protected void onSuccess2(String s, String data, String actionId, String token) {
        try {
            Map<String, Object> dataMap = new HashMap<>();
            JSONObject jsonObject = new JSONObject(data);
            leaveMessage.setReplyContent(JsonUtils.getString(jsonObject, "replyContent"));
            leaveMessage.setReplyTime(JsonUtils.getString(jsonObject, "replyTime"));
            leaveMessage.setLeaveTime(JsonUtils.getString(jsonObject, "leaveTime"));
            String isExpire = JsonUtils.getString(jsonObject, "isExpire");
            // Only the exact string "1" counts as expired; a missing field or any other value
            // gives false.
            leaveMessage.setExpire("1".equals(isExpire));
            String s2 = getString2(R.string.you_have_reply_patient);
            // The description joins two resource strings around the patient's name.
            String desc = s2 + leaveMessage.getPatientName() + getString2(R.string.of_leave_message);

            updateLocalMessage(actionId, desc);

            // dataMap is never filled, so the caller receives an empty map, and the success text
            // goes in the token slot.
            dispatchSuccess(actionId, getString2(R.string.leave_msg_reply_success), dataMap);
        } catch (JSONException e) {
            Logger.e(e);
            dispatchFailure(actionId,"",2001);
        }

    }
}
