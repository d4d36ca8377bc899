/*
 * Holds one appointment record as a MessageCard: the card title and avatar come from the patient
 * name and avatar fields, and getDefaultAvatar supplies a default patient drawable. Apart from
 * those overrides the class is plain state with getters and setters, all String-typed except
 * apptType. It implements Serializable, so an instance can be written whole with Java
 * serialization.
 */
package com.zenvator.doctor.model;

import com.zenvator.doctor.gyt.R;
import com.zenvator.widget.MessageCard;

import java.io.Serializable;

public class AppointmentInfo extends MessageCard implements Serializable {
    /**
     * A fixed version id keeps the serialized form readable across builds as long as field changes
     * stay compatible; changing the value makes older serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 2592582272372759754L;

    private String appointNum;
    /**
     * This is the only numeric field, so it defaults to 0 when never set, while every String field
     * defaults to null.
     */
    private int apptType;
    private String faceTime;
    private String id;
    private String orgId;
    private String patientId;
    private String patientName;
    private String patientAvatar;
    private String doctorId;
    private String doctorName;
    private String timeLimit;
    private String treatDate;
    private String replyContent;
    private String clinicName;
    private String patientCard;
    /**
     * price is kept as a String, so any arithmetic or comparison needs parsing by the caller.
     */
    private String price;
    private String place;
    private String roomName;
    private String seqNumber;

    public String getAppointNum() {
        return appointNum;
    }

    public int getApptType() {
        return apptType;
    }

    public String getClinicName() {
        return clinicName;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getFaceTime() {
        return faceTime;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getMsgAvatar() {
        return patientAvatar;
    }

    @Override
    public String getMsgTitle() {
        return patientName;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getPatientAvatar() {
        return patientAvatar;
    }

    public String getPatientCard() {
        return patientCard;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getPlace() {
        return place;
    }

    public String getPrice() {
        return price;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getSeqNumber() {
        return seqNumber;
    }

    public String getTimeLimit() {
        return timeLimit;
    }

    public String getTreatDate() {
        return treatDate;
    }

    public void setAppointNum(String appointNum) {
        this.appointNum = appointNum;
    }

    public void setApptType(int apptType) {
        this.apptType = apptType;
    }

    public void setClinicName(String clinicName) {
        this.clinicName = clinicName;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setFaceTime(String faceTime) {
        this.faceTime = faceTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setPatientAvatar(String patientAvatar) {
        this.patientAvatar = patientAvatar;
    }

    public void setPatientCard(String patientCard) {
        this.patientCard = patientCard;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setSeqNumber(String seqNumber) {
        this.seqNumber = seqNumber;
    }

    public void setTimeLimit(String timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setTreatDate(String treatDate) {
        this.treatDate = treatDate;
    }

    @Override
    public int getDefaultAvatar() {
        return R.drawable.yb_default_patient;
    }
}
