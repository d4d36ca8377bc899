/*
 * Sends a doctor's acceptance or refusal of a service-package purchase and records the result on
 * the local message. replyPackage stores the message and flag, casts the content to
 * ServiceApplyInfo, and builds data from the package, patient, order and doctor-message ids;
 * refused chooses the service code. Every outcome that changes the message goes through
 * notifyPackage, which writes the description onto the content object and into the saved message.
 * Success saves 0000001 or 0000002. Failure codes "01", "101" and "102" save 0000007, 0000006 or
 * 0000005 and are reported as success; any other code fails with 2001.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import app.core.util.ResourceUtils;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.message3.MessageManager;
import com.zenvator.doctor.model.ServiceApplyInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理服务包申请，接受或拒绝
 * 设置 0000007 失败消息
 */
public class PackageReplyRequest extends ApiRequest<Void> {

    /**
     * Initialised at the field declaration, so the manager is set before the constructor body
     * runs.
     */
    private MessageManager dataManager = MessageManager.getInstance();
    private MsgBean msg;
    private ServiceApplyInfo vipContent;
    private boolean refused;

    public PackageReplyRequest(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
    }

    /**
     * @param msg          服务包申请消息
     * @param refused      是否拒绝
     * @param refuseReason 拒绝理由
     */
    public void replyPackage(MsgBean msg, boolean refused, String refuseReason) {
        this.msg = msg;
        this.vipContent = (ServiceApplyInfo) msg.getMsgContentObj();
        this.refused = refused;

        JSONObject data = new JSONObject();
        JSONObject model = new JSONObject();
        JSONObject patient = new JSONObject();
        JSONObject doctorMessage = new JSONObject();
        JSONObject order = new JSONObject();
        try {
            order.put("id", vipContent.getOrderId());
            if (refused) {
                doctorMessage.put("messRefuse", refuseReason);
            }
            doctorMessage.put("id", msg.getMsgId());
            doctorMessage.put("uid", msg.getCreateBy());
            patient.put("id", vipContent.getPatientId());
            model.put("id", vipContent.getPackageId());
            data.put("model", model);
            data.put("patient", patient);
            data.put("doctorMessage", doctorMessage);
            data.put("order", order);
        } catch (JSONException e) {
            Logger.error(e);
        }

        putString("servicecode", this.refused ? "IPackageService_refuseBuyPackage" : "IPackageService_agreeBuyPackage");
        putString("plant", "ANDROID");
        putJsonObject("data", data);
    }

    /**
     * The same msgDesc goes both to the in-memory ServiceApplyInfo and to the stored message, so
     * the two show the same text.
     */
    private void notifyPackage(String msgCode, String time, String msgDesc) {
        vipContent.setMsgDesc(msgDesc);
        dataManager.saveAndMarkRead(msg, time, msgCode, msgDesc);
    }

    @Override
    protected void onFailure(String code, String result, String time, String msg) {
        if ("01".equals(code)) {
            // The generic yb_vip label is the fallback. It is replaced by the yb_vip_service_type
            // item chosen by the content's "type" value, with -1 passed when type is absent; if
            // parsing or lookup throws, the fallback stays.
            String typeName = getString2(R.string.yb_vip);
            try {
                JSONObject content = new JSONObject(this.msg.getMsgContent());
                typeName = ResourceUtils.getArrayItem(getContext(), R.array.yb_vip_service_type, JsonUtils.getInt(content, "type", -1));
            } catch (Exception e) {
                Logger.error(e);
            }
            notifyPackage("0000007", time, getFormattedString(R.string.vip_service_buy_failed, typeName));
            dispatchSuccess(time, msg, null);
        } else if ("101".equals(code)) {
            String patientName = "";
            String typeName = getString2(R.string.yb_vip);
            try {
                JSONObject content = new JSONObject(this.msg.getMsgContent());
                // The name is prefixed with the medical_patient label. If the content fails to
                // parse, patientName stays empty and the saved description is just timeoutDesc. If
                // only the type lookup throws, the name is kept.
                patientName = getString2(R.string.medical_patient) + JsonUtils.getString(content, "patientName");
                typeName = ResourceUtils.getArrayItem(getContext(), R.array.yb_vip_service_type, JsonUtils.getInt(content, "type", -1));
            } catch (Exception e) {
                Logger.error(e);
            }
            String timeoutDesc = getFormattedString(R.string.vip_service_buy_timeout, typeName);
            // Only this branch replaces the message title before saving.
            this.msg.setMsgTitle(getString2(R.string.vip_service_msg_title));
            notifyPackage("0000006", time, patientName + timeoutDesc);
            dispatchSuccess(time, msg, null);
        } else if ("102".equals(code)) {
            notifyPackage("0000005", time, getString2(R.string.yb_dealed_on_other_device));
            dispatchSuccess(time, msg, null);
        } else {
            dispatchFailure(time, msg, 2001);
        }
    }

    @Override
    protected void onSuccess2(String code, String result, String time, String msg) {
        // The refused flag picks both the stored description and, below, a different toast string
        // returned to the caller.
        String msgTitle = getString2(refused ? R.string.vip_service_refuse : R.string.vip_service_accept);
        notifyPackage(refused ? "0000001" : "0000002", time, msgTitle);
        msgTitle = getString2(refused ? R.string.vip_service_refuse_toast : R.string.vip_service_accept_toast);
        dispatchSuccess(time, msgTitle, null);
    }
}
