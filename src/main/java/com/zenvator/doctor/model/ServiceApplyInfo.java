/*
 * Serializable holder for one service application: order and package ids, a type, the apply time,
 * descriptive text, and the patient's id, name and avatar. Unlike AppointmentInfo and
 * ReferralBooking it does not extend MessageCard. So although it has patient name and avatar
 * fields, it supplies no card title, avatar or default image.
 */
package com.zenvator.doctor.model;

import java.io.Serializable;

public class ServiceApplyInfo implements Serializable {

    private static final long serialVersionUID = -8278817893652547924L;

    private String orderId;
    /**
     * type is free text; no allowed values are checked.
     */
    private String type;
    /**
     * applyTime is stored as text, so sorting or comparing times needs parsing first.
     */
    private String applyTime;
    private String packageId;
    /**
     * bizDescription, content and msgDesc are three independent text fields; none is derived from
     * another.
     */
    private String bizDescription;
    private String content;
    private String patientId;
    private String patientName;
    private String patientAvatar;
    private String msgDesc;

    public String getApplyTime() {
        return applyTime;
    }

    public String getBizDescription() {
        return bizDescription;
    }

    public String getContent() {
        return content;
    }

    public String getMsgDesc() {
        return msgDesc;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getPatientAvatar() {
        return patientAvatar;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getType() {
        return type;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public void setBizDescription(String bizDescription) {
        this.bizDescription = bizDescription;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMsgDesc(String msgDesc) {
        this.msgDesc = msgDesc;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setPatientAvatar(String patientAvatar) {
        this.patientAvatar = patientAvatar;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setType(String type) {
        this.type = type;
    }

}
