/*
 * Loads the message list for one biz type from a per-type endpoint and stores each entry locally
 * through MessageManager. Type 1 entries become a MsgBean with extra content fields. All other
 * types are saved from the raw JSON with a read flag that depends on the type. After the loop the
 * caller gets a null success payload, and any exception reports failure with code 2001.
 */
package com.zenvator.doctor.message;

import android.content.Context;
import android.util.SparseArray;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;

import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.bean.db.MzBean;
import com.zenvator.doctor.message3.MessageManager;

import org.json.JSONArray;
import org.json.JSONObject;

import org.litepal.LitePal;

/**
 * 消息列表
 */
public class MsgListTask extends ApiRequest<Void> {

    /**
     * Maps a biz type to its endpoint path. A type with no entry yields null from get, and that
     * null is then passed as the path in the constructor.
     */
    private static SparseArray<String> pathByType = new SparseArray<>();
    static {
        pathByType.put(1, "doctor/referralCommend/msgList");
        pathByType.put(2, "doctor/followUp/msgList");
        pathByType.put(3, "doctor/consultation/msgList");
        pathByType.put(4, "doctor/faceDiagnose/msgList");
        pathByType.put(7, "doctor/packageService/msgList");
        pathByType.put(8, "doctor/system/msgList");
        pathByType.put(20, "doctor/reportInter/msgList");
        pathByType.put(21, "doctor/specialService/msgList");
        pathByType.put(22, "v32/doctor/book/msgList");
        pathByType.put(25, "doctor/notice/msgList");
        pathByType.put(26, "v33/doctor/gradeTreat/msgList");
    }

    // 自定义消息类型
    private int msgType;

    /**
     * The path depends on msgType, so it is applied with setUrlFromConfig after the plain super
     * constructor.
     */
    public MsgListTask(Context context, int msgType) {
        super(context);
        this.msgType = msgType;
        setUrlFromConfig("ip_port", "api-web/", pathByType.get(msgType));
    }

    @Override
    protected void onSuccess2(String url, String result, String tag, String msg) {
        try {
            JSONObject root = new JSONObject(result);
            JSONArray data = JsonUtils.getJSONArray(root, "list");
            if (data != null) {
                MessageManager messageDBManager = MessageManager.getInstance();
                JSONObject msgObj;
                for (int i = 0; i < data.length(); i++) {
                    msgObj = JsonUtils.getJSONObjectAt(data, i);
                    if (msgObj == null) {
                        continue;
                    }
                    // isRead starts true: type 1 ignores it, type 4 may leave it true, and every
                    // other type sets it to false.
                    boolean isRead = true;
                    if (msgType == 1) { // 转诊
                        MsgBean msgBean = new MsgBean();
                        // Each bean is tagged with the logged-in user id read from config.
                        msgBean.setUserId(getAppConfig().getUserValue("userId"));
                        msgBean.setMsgBiztype(msgType);
                        msgBean.setCreateBy(JsonUtils.getString(msgObj, "createBy"));
                        msgBean.setCreateName(JsonUtils.getString(msgObj, "createName"));
                        msgBean.setCreateTime(JsonUtils.getString(msgObj, "createTime"));
                        msgBean.setMsgId(JsonUtils.getString(msgObj, "msgId"));
                        msgBean.setMsgDesc(JsonUtils.getString(msgObj, "msgDesc"));
                        msgBean.setAvatar(JsonUtils.getString(msgObj, "avatar"));
                        // The creator's id, name and avatar are copied into the content alongside
                        // patientId and patientName, and then saveWithRelatedContent stores the
                        // bean.
                        msgBean.updateMsgContent("doctorId", msgBean.getCreateBy());
                        msgBean.updateMsgContent("doctorName", msgBean.getCreateName());
                        msgBean.updateMsgContent("avatar", msgBean.getAvatar());
                        msgBean.updateMsgContent("patientId", JsonUtils.getString(msgObj, "patientId"));
                        msgBean.updateMsgContent("patientName", JsonUtils.getString(msgObj, "patientName"));
                        messageDBManager.saveWithRelatedContent(msgBean);
                    } else {
                        if (msgType == 4) {
                            // For type 4, bizId is matched against this user's stored MzBean; when
                            // no such record exists the flag stays true.
                            String mzId = JsonUtils.getString(msgObj, "bizId");
                            MzBean mzBean = LitePal.where("userId=? and mzId=?",
                                    getAppConfig().getUserValue("userId"), mzId).findFirst(MzBean.class);
                            if (mzBean != null) {
                                // With a matching record, the flag is the isNew() value of the
                                // first stored MsgBean for this user, type and createBy, or false
                                // when there is none.
                                MsgBean messageBean = LitePal.where("userId=? and msgBiztype=? and createBy=?",
                                        getAppConfig().getUserValue("userId"), String.valueOf(msgType),
                                        JsonUtils.getString(msgObj, "createBy")).findFirst(MsgBean.class);
                                if(messageBean!=null){
                                    isRead = messageBean.isNew();
                                } else {
                                    isRead = false;
                                }
                            }
                        } else {
                            isRead = false;
                        }
                        messageDBManager.saveMessageFromContent(msgObj, isRead);
                    }
                }
            }
            // This line is reached even when the list is absent, so a reply without a list still
            // counts as success.
            dispatchSuccess(tag, msg, null);
        } catch (Exception e) {
            Logger.error(e);
            // Entries saved before the exception stay saved, and the caller gets an empty message.
            dispatchFailure(tag, "", 2001);
        }
    }

    @Override
    protected void onFailure(String url, String result, String tag, String msg) {
        dispatchFailure(tag, msg, 2001);
    }

}
