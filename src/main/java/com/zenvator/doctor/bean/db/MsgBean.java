/*
 * LitePal row for one doctor message. It holds string ids, sender, time, title, description and
 * code, an int business type, a new flag, and msgContent, which holds a JSON object as text.
 * updateMsgContent parses that text, puts one key and writes the text back, so later getMsgContent
 * calls see the change. A parse failure is logged and leaves the text as it was. msgContentObj
 * sits beside the text, but updateMsgContent never touches it, so the two can differ after an
 * update.
 */
package com.zenvator.doctor.bean.db;

import android.text.TextUtils;

import app.util.Logger;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/**
 * A message of the doctor (LitePal row): its business type, ids, sender, time, texts and the
 * JSON content, and whether it is unread.
 */
public class MsgBean extends LitePalSupport implements Serializable {
    /**
     * Setter only; this class never hands it back.
     */
    private String userId;
    /**
     * An int, so it reads 0 until set.
     */
    private int msgBiztype;
    private String msgId;
    private String bizId;
    private String createBy;
    private String createName;
    private String createTime;
    private String msgDesc;
    private String msgContent;
    private String msgTitle;
    /**
     * Stored as given; nothing here checks it.
     */
    private String msgCode;
    private String msgIsoperat;
    private String sendTo;
    private String avatar;
    private String orgId;
    /**
     * False until setNew(true) is called.
     */
    private boolean isNew;
    /** The content parsed into its bean (not stored: LitePal keeps only plain fields). */
    private Serializable msgContentObj;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getMsgBiztype() {
        return msgBiztype;
    }

    public void setMsgBiztype(int msgBiztype) {
        this.msgBiztype = msgBiztype;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMsgDesc() {
        return msgDesc;
    }

    public void setMsgDesc(String msgDesc) {
        this.msgDesc = msgDesc;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    /**
     * Setter only, as are sendTo and orgId; these values can be written but not read through this
     * class.
     */
    public void setMsgIsoperat(String msgIsoperat) {
        this.msgIsoperat = msgIsoperat;
    }

    public void setSendTo(String sendTo) {
        this.sendTo = sendTo;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * Whatever was last set; it is not derived from msgContent here.
     */
    public Serializable getMsgContentObj() {
        return msgContentObj;
    }

    public void setMsgContentObj(Serializable msgContentObj) {
        this.msgContentObj = msgContentObj;
    }

    /** Sets key to value in the JSON text of msgContent; empty content starts a new object. */
    public void updateMsgContent(String key, String value) {
        try {
            // Null or empty content starts a fresh object; any other text must be a JSON object,
            // e.g. {"a":"1"} with put("b","2") gives {"a":"1","b":"2"}, and putting an existing
            // key replaces its value.
            JSONObject content = TextUtils.isEmpty(msgContent) ? new JSONObject() : new JSONObject(msgContent);
            // With org.json, a null value removes the key instead of storing null.
            msgContent = content.put(key, value).toString();
        } catch (JSONException e) {
            // Reached when msgContent is not a JSON object (e.g. array text or plain words);
            // msgContent is then left unchanged and nothing is rethrown.
            Logger.e(e);
        }
    }
}
