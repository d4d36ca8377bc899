/*
 * Serializable value object for one consultation: doctor and organisation names, end time, status,
 * suggestion text, and whether a prescription exists. Every field is set and read through plain
 * accessors with no validation.
 */
package com.zenvator.doctor.model;

import java.io.Serializable;

public class ConsultationInfo implements Serializable {

    private static final long serialVersionUID = -2316724197814581079L;

    private String doctorName;
    private String endTime;
    /**
     * Primitive flag, so an instance where it was never set reports false. Its getter follows the
     * boolean naming pattern as isHavePresc.
     */
    private boolean havePresc;
    private String id;
    private String orgName;
    /**
     * status is a free-form String; nothing here restricts it to particular values.
     */
    private String status;
    private String suggestion;

    public String getDoctorName() {
        return doctorName;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getStatus() {
        return status;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public boolean isHavePresc() {
        return havePresc;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setHavePresc(boolean havePresc) {
        this.havePresc = havePresc;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }
}
