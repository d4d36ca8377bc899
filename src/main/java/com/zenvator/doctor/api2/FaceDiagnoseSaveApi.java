/*
 * Saves a face-diagnosis appointment request and keeps the local appointment record and its
 * message in step with the outcome. setFaceDiagnoseParams must run first. It stores the MsgBean,
 * MzBean and orgId that both callbacks read, and builds the "model" body plus an optional
 * "message" object. On success, the response's faceDiagnose object refreshes the MzBean, a new
 * state and description are chosen, and updateFaceDiagnose persists both. Two specific failure
 * codes are also turned into local updates and reported as success.
 */
package com.zenvator.doctor.api2;

import android.content.Context;
import android.text.TextUtils;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.bean.db.MzBean;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.message3.MessageManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存面诊预约申请
 */
public class FaceDiagnoseSaveApi extends ApiRequest<Void> {

    /**
     * May be null when no message was passed in; updateFaceDiagnose then creates one on first use.
     */
    private MsgBean msgBean;
    private MzBean mzBean;
    private String orgId;

    public FaceDiagnoseSaveApi(Context context) {
        super(context, "ip_port", "api-web/", "v32/facediagnose/doctor/doSave");
    }

    /**
     * Callers pass actionId as syncTime. The record is stamped with it, given the new state and
     * description, and saved under the current user id and mzId. It is then set as the message
     * content, and the message is saved and marked read. When no message exists, one is created
     * with biz type 4 and filled from the record's patient fields and mzId.
     */
    private void updateFaceDiagnose(String syncTime, int state, String desc){
        String userId = getAppConfig().getUserValue("userId");
        mzBean.setHandleTime(syncTime);
        mzBean.setState(state);
        mzBean.setResult(desc);
        mzBean.saveOrUpdate("userId=? and mzId=?", userId, mzBean.getMzId());

        if(msgBean == null){
            msgBean = new MsgBean();
            msgBean.setUserId(userId);
            msgBean.setMsgBiztype(4);
            msgBean.setCreateBy(mzBean.getPatientId());
            msgBean.setCreateName(mzBean.getPatientName());
            msgBean.updateMsgContent("patientId", mzBean.getPatientId());
            msgBean.updateMsgContent("patientName", mzBean.getPatientName());
            msgBean.updateMsgContent("id", mzBean.getMzId());
        }
        msgBean.setMsgContentObj(mzBean);
        MessageManager.getInstance().saveAndMarkRead(msgBean,syncTime,"",desc);
    }

    public void setFaceDiagnoseParams(MsgBean msgBean, MzBean mzBean, String orgId) {
        this.msgBean = msgBean;
        this.mzBean = mzBean;
        this.orgId = orgId;
        JSONObject object = new JSONObject();
        JSONObject objMessage = new JSONObject();
        try {
            // selectOrgId is sent only for a non-empty orgId, but the field keeps whatever was
            // passed, including null or empty.
            if(!TextUtils.isEmpty(orgId)){
                object.put("selectOrgId", orgId);
            }
            object.put("patientId",mzBean.getPatientId());
            object.put("faceTime", mzBean.getFaceTime());
            object.put("isHour", mzBean.getIsHour());
            object.put("address", mzBean.getAddress());
            object.put("remark", mzBean.getRemark());
            // The message object is put only when the record has a message id.
            if(!TextUtils.isEmpty(mzBean.getMsgId())) {
                objMessage.put("id", mzBean.getMsgId());
                putJsonObject("message", objMessage);
            }
        } catch (JSONException e) {
            Logger.e(e);
        }
        // model is put even if a JSONException stopped filling it partway, so the body then lacks
        // the later fields.
        putJsonObject("model", object);
    }

    @Override
    protected void onFailure(String s, String msg, String actionId, String token) {
        // The record's current state picks the new one. For IB7460, state 1 maps to 8 and any
        // other state to 9. For IB7461, state 1 maps to 11 and any other to 12. Both save locally
        // and dispatch success with no data. IB7463 fails with 2002, and every other code fails
        // with 2001 without touching local data.
        int state = mzBean.getState();
        boolean isPushMessageDealed  = (state == 1);
        if("IB7460".equals(s)){
            updateFaceDiagnose(actionId, isPushMessageDealed?8:9,
                    getString2(isPushMessageDealed?R.string.book_mz_desc_state_8:R.string.book_mz_desc_state_9));
            dispatchSuccess(actionId, token, null);
        }else if("IB7461".equals(s)){//已被处理
            updateFaceDiagnose(actionId, isPushMessageDealed?11:12,
                    getString2(R.string.yb_dealed_on_other_device));
            dispatchSuccess(actionId, token, null);
        } else if("IB7463".equals(s)){
            dispatchFailure(actionId, token, 2002);
        } else {
            dispatchFailure(actionId, token, 2001);
        }
    }

    @Override
    protected void onSuccess2(String s, String data, String actionId, String token) {
        try {
            JSONObject obj = new JSONObject(data);
            // The MzBean fields are overwritten from the response before the new state is chosen,
            // so updateFaceDiagnose saves them under the server's id.
            JSONObject jsonObject = JsonUtils.getObject(obj, "faceDiagnose");

            mzBean.setMzId(JsonUtils.getString(jsonObject,"id"));
            mzBean.setPatientId(JsonUtils.getString(jsonObject,"patientId"));
            mzBean.setPatientName(JsonUtils.getString(jsonObject,"patientName"));
            mzBean.setBookType(JsonUtils.getInt(jsonObject, "bookType"));
            mzBean.setOrgId(orgId);

            //更新预约数据
            String desc;
            int state = -1;
            // Without a message, the state is 10. With one, a record already in state 4 becomes 10
            // and any other becomes 2. For example, state 4 with a message gives 10 and
            // book_mz_desc_state_10, while state 1 gives 2 and book_mz_desc_state_2.
            if(msgBean == null){
                state = 10;
                desc = getString2(R.string.book_mz_desc_state_10_1);
            } else {
                boolean isPushMessageDealed = (mzBean.getState() == 4);
                state = isPushMessageDealed?10:2;
                desc = getString2(isPushMessageDealed?R.string.book_mz_desc_state_10:R.string.book_mz_desc_state_2);
            }
            updateFaceDiagnose(actionId, state, desc);

            String desc1 = getString2(R.string.book_mz_send_success);
            // The success text is passed in the slot where the other callbacks pass token.
            dispatchSuccess(actionId, desc1, null);
        } catch (JSONException e) {
            Logger.e(e);
            dispatchFailure(actionId,"",2001);
        }
    }
}
