/*
 * Pushes a text message to a patient through a service-code endpoint. On success, it marks a local
 * message with code 0000008. buildPushParams puts servicecode, plant and a data object holding
 * model.messContent and patient.id. setMsgBean is optional; without it, success changes nothing
 * locally.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.Logger;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.message3.MessageManager;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 向患者推送消息
 */
public class PushMessageApi extends ApiRequest<Void> {

    private MsgBean msgBean;

    public PushMessageApi(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
    }

    public void setMsgBean(MsgBean msgBean){
        this.msgBean = msgBean;
    }

    /**
     * A JSONException is only logged, and data is still put with whatever fields were set before
     * the exception.
     */
    public void buildPushParams(String patientId, String messContent){
        JSONObject dataObject =  new JSONObject();
        JSONObject modelObject = new JSONObject();
        JSONObject patientObject = new JSONObject();
        try {
            patientObject.put("id", patientId);
            modelObject.put("messContent", messContent);
            dataObject.put("model", modelObject);
            dataObject.put("patient", patientObject);
        } catch (JSONException e) {
            Logger.e(e);
        }
        putString("servicecode", "IPatientMessageService_pushMessageToPatient");
        putString("plant", "ANDROID");
        putJsonObject("data", dataObject);
    }

    @Override
    protected void onFailure(String s, String msg, String actionId, String token) {
        dispatchFailure(actionId,token,2001);
    }

    @Override
    protected void onSuccess2(String s, String data, String actionId, String token) {
        // The code is set on the same bean the caller passed to setMsgBean, so the caller's object
        // changes as well as the stored one.
        if(msgBean != null){
            MessageManager dataManager = MessageManager.getInstance();
            msgBean.setMsgCode("0000008");
            dataManager.updateMessage(msgBean);
        }
        dispatchSuccess(actionId, token, null);
    }
}
