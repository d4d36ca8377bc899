/*
 * LitePal row for one face-to-face booking. It keeps plain fields that LitePalSupport saves and
 * loads and that Serializable lets travel in intents. Most fields are strings, times included, so
 * any date parsing or ordering happens in the code that reads them. state and bookType are ints
 * that read 0 until set. userId, refuse, orgId and selectOrgId have setters only. Every other
 * field has a getter and setter that just read or write it.
 */
package com.zenvator.doctor.bean.db;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/**
 * A face-to-face visit booking (LitePal row): patient, time, place, remark, its state and how it
 * was handled.
 */
public class MzBean extends LitePalSupport implements Serializable {
    /**
     * Setter only; code using this class can store it but not read it back from here.
     */
    private String userId;
    private String mzId;
    private String patientId;
    private String patientName;
    private String friendName;
    /**
     * Kept as text like applyTime and handleTime; comparing them needs parsing by the caller.
     */
    private String faceTime;
    private String isHour;
    private String address;
    private String remark;
    private String tel;
    private String pcard;
    private String doctorName;
    /**
     * An int, so an unset state reads as 0 and can't be told apart from a state that really is 0.
     */
    private int state;
    private String handleTime;
    private String result;
    /**
     * Setter only; of refuse and reason, only reason can be read back through this class.
     */
    private String refuse;
    private String reason;
    /**
     * Also reads 0 until set, with the same ambiguity as state.
     */
    private int bookType;
    /**
     * orgId and selectOrgId are two separate setter-only strings; nothing here keeps them equal or
     * related.
     */
    private String orgId;
    private String selectOrgId;
    /**
     * A plain string; nothing in this class links it to a MsgBean row.
     */
    private String msgId;
    private String applyTime;
    private String msgDesc;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMzId() {
        return mzId;
    }

    public void setMzId(String mzId) {
        this.mzId = mzId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getFaceTime() {
        return faceTime;
    }

    public void setFaceTime(String faceTime) {
        this.faceTime = faceTime;
    }

    public String getIsHour() {
        return isHour;
    }

    public void setIsHour(String isHour) {
        this.isHour = isHour;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPcard() {
        return pcard;
    }

    public void setPcard(String pcard) {
        this.pcard = pcard;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    /**
     * Returns 0 when no state was set.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getHandleTime() {
        return handleTime;
    }

    public void setHandleTime(String handleTime) {
        this.handleTime = handleTime;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * The value is kept in the row and any serialised copy but has no getter here.
     */
    public void setRefuse(String refuse) {
        this.refuse = refuse;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setSelectOrgId(String selectOrgId) {
        this.selectOrgId = selectOrgId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public String getMsgDesc() {
        return msgDesc;
    }

    public void setMsgDesc(String msgDesc) {
        this.msgDesc = msgDesc;
    }
}
