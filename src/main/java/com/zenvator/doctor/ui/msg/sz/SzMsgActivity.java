/*
 * Supplies the actions for HandleMsgActivity's message list: viewing the patient's health record,
 * refusing through RefuseSzMsgActivity, or accepting directly with FollowupReplyRequest. Each
 * action reads a PatientApplyInfo from the MsgBean's content object. After a successful accept the
 * message is moved to the top, and its message code chooses the next step. Code "0000002" sets up
 * an IM session with the patient and opens the chat, while code "0000006" opens a
 * SendMessageDialog. getTitleRes and getBizType give the base class its title and business type 2.
 */
package com.zenvator.doctor.ui.msg.sz;

import android.content.Intent;
import android.text.TextUtils;

import app.http.request.ApiRequest;
import app.util.NetworkUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvator.doctor.api2.FollowupReplyRequest;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.PatientApplyInfo;
import com.zenvator.doctor.ui.consult.SendMessageDialog;
import com.zenvator.doctor.ui.healthrecord.HealthRecordHomeActivity;
import com.zenvator.doctor.ui.msg.HandleMsgActivity;
import com.zenvator.nim.RecentContactManager;
import com.zenvator.nim.YbP2PMessageActivity;

import java.util.HashMap;
import java.util.Map;

public class SzMsgActivity extends HandleMsgActivity {

    @Override
    protected void onViewRecord(MsgBean msgBean) {
        // The connection is checked before the content is read, so a tap while offline only shows
        // a toast and starts nothing.
        if (!NetworkUtils.isConnected(this)) {
            showShortToast(R.string.yb_net_connect_failure_toast);
        } else {
            PatientApplyInfo patientApplyInfo = (PatientApplyInfo) msgBean.getMsgContentObj();
            Intent recordIntent = new Intent(this, HealthRecordHomeActivity.class);
            recordIntent.putExtra("patientId", patientApplyInfo.getPatientId());
            startActivity(recordIntent);
        }
    }

    @Override
    protected void onRefuse(MsgBean msgBean) {
        Intent detailsIntent = new Intent(this, RefuseSzMsgActivity.class);
        detailsIntent.putExtra("msgBean", msgBean);
        // Starts the refusal editor for a result with request code 0; on success that editor
        // returns the same bean under "msgBean" with RESULT_OK.
        startActivityForResult(detailsIntent, 0);
    }

    @Override
    protected void onAccept(final MsgBean msgBean) {
        final PatientApplyInfo patientApplyInfo = (PatientApplyInfo) msgBean.getMsgContentObj();
        FollowupReplyRequest refuseRequest = new FollowupReplyRequest(this);
        // false marks this as an acceptance, so the reason is an empty string.
        refuseRequest.replyFollowUp(msgBean, false, "");
        refuseRequest.setCallback(new ApiRequest.RequestCallback2<Void>() {
            @Override
            public void onSuccess(String msgId, String msg, Void result) {
                showShortToastText(msg);
                // Runs for every successful acceptance, before the code-specific steps below.
                moveToTop(msgBean);
                String msgCode = msgBean.getMsgCode();
                if ("0000002".equals(msgCode)) {
                    RecentContactManager recentContactManager = RecentContactManager.getInstance();
                    // Consult type 1 and the organization are recorded in RecentContactManager
                    // against the patient's IM id before any session message is created.
                    recentContactManager.setConsultType(patientApplyInfo.getImid(), 1);
                    String orgShortName = patientApplyInfo.getOrgShortName();
                    recentContactManager.setOrgInfo(patientApplyInfo.getImid(), patientApplyInfo.getOrgId(), orgShortName);
                    // The origin tip is only saved locally, and only when an organization short
                    // name exists; an empty name skips it.
                    if (!TextUtils.isEmpty(orgShortName)) {
                        IMMessage tipMsg = MessageBuilder.createTipMessage(patientApplyInfo.getImid(), SessionTypeEnum.P2P);
                        tipMsg.setContent(getString(R.string.im_patient_from_param, orgShortName));
                        tipMsg.setStatus(MsgStatusEnum.success);
                        NIMClient.getService(MsgService.class).saveMessageToLocal(tipMsg, true);
                    }
                    // This tip message is actually sent, carrying a remote extension of
                    // notify=true and cType=1.
                    IMMessage message = MessageBuilder.createTipMessage(patientApplyInfo.getImid(), SessionTypeEnum.P2P);
                    message.setContent(getString(R.string.im_msg_agree_sz));
                    Map<String, Object> map = new HashMap<>(2);
                    map.put("notify", true);
                    map.put("cType", 1);
                    message.setRemoteExtension(map);
                    NIMClient.getService(MsgService.class).sendMessage(message, false);
                    // A plain text message is sent after the tip, so the session receives both.
                    IMMessage message2 = MessageBuilder.createTextMessage(patientApplyInfo.getImid(), SessionTypeEnum.P2P,
                            getString(R.string.im_msg_agree_sz_to_self));
                    NIMClient.getService(MsgService.class).sendMessage(message2, false);
                    // The chat with the patient opens after both sends have been started.
                    YbP2PMessageActivity.launch(SzMsgActivity.this, patientApplyInfo.getImid(), null);
                } else if ("0000006".equals(msgCode)) {
                    // For code "0000006" a dialog lets the doctor write a message; once it is
                    // sent, the bean the dialog reports is moved to the top too.
                    SendMessageDialog sendMessageDialog = new SendMessageDialog(SzMsgActivity.this, msgBean);
                    sendMessageDialog.setSendListener(new SendMessageDialog.OnMessageSentListener() {
                        @Override
                        public void onMessageSent(MsgBean msgBean2) {
                            moveToTop(msgBean2);
                        }
                    });
                    sendMessageDialog.show();
                }
            }

            @Override
            public void onFailure(String errorCode, String msg, int httpCode) {
                // On failure nothing is moved and no IM messages are created.
                showShortToastText(msg);
            }
        });
        refuseRequest.executeWithProgress(true);
    }

    @Override
    protected int getTitleRes() {
        return R.string.yb_consult;
    }

    @Override
    protected int getBizType() {
        return 2;
    }

}
