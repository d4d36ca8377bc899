/*
 * Holds one appointment's data as a plain mutable bean. Every field is private, is reached only
 * through its own getter and setter, and is neither checked nor derived from another field. Times,
 * status and ids are all kept as strings, so any parsing, ordering or comparison is left to the
 * code that reads them. Implementing Serializable lets a whole instance be written and read back
 * through Java serialization.
 */
package com.zenvator.doctor.model;

import java.io.Serializable;

/**
 * Appointment entity
 */

public class Appointment implements Serializable{

    /**
     * Pins the serialized class version; changing it makes data serialized under the old value
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -2557993787981500198L;

    private String id;// appointment id
    private String appointNum;// appointment number
    private String patientId;// patient id
    private String patientName;// patient name
    private String orgId;// organization id
    private String place;
    private String status;// appointment status
    /**
     * Kept as the raw string it was given; no date or time format is parsed or enforced here, and
     * this holds for faceTime too.
     */
    private String createTime;
    private String faceTime;// face time
    private String clinicName;// clinic name
    private String patientAvatar;// patient avatar
    /**
     * Stored as a String, not a boolean, so setIsHour accepts any text, including null or an empty
     * string.
     */
    private String isHour;
    /**
     * Primitive ints start at 0, so an unset appointment type or take status reads as 0 rather
     * than as a missing value.
     */
    private int apptType;
    private int takeStatus;

    public String getAppointNum() {
        return appointNum;
    }

    public int getApptType() {
        return apptType;
    }

    public String getClinicName() {
        return clinicName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFaceTime() {
        return faceTime;
    }

    public String getId() {
        return id;
    }

    public String getIsHour() {
        return isHour;
    }

    public String getOrgId() {
        return orgId;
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

    public String getPlace() {
        return place;
    }

    public String getStatus() {
        return status;
    }

    public int getTakeStatus() {
        return takeStatus;
    }

    /**
     * Setters assign without checks; null and empty strings are stored exactly as passed in.
     */
    public void setAppointNum(String appointNum) {
        this.appointNum = appointNum;
    }

    public void setApptType(int apptType) {
        this.apptType = apptType;
    }

    public void setClinicName(String clinicName) {
        this.clinicName = clinicName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFaceTime(String faceTime) {
        this.faceTime = faceTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsHour(String isHour) {
        this.isHour = isHour;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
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

    public void setPlace(String place) {
        this.place = place;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTakeStatus(int takeStatus) {
        this.takeStatus = takeStatus;
    }
}
