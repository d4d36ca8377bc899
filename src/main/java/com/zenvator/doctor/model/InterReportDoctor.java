/*
 * Holds one doctor's entry on a report: the doctor's id, name, hospital, room, title and avatar,
 * plus the id, content and time of the report text. It is a plain Serializable bean in which every
 * field is a string, read and set through paired accessors with no checks.
 */
package com.zenvator.doctor.model;

import java.io.Serializable;

public class InterReportDoctor implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable while the fields stay
     * compatible; changing it makes previously stored objects unreadable.
     */
    private static final long serialVersionUID = -7479587078008590153L;

    private String doctorId;    // 医生ID
    private String doctorName;  // 医生姓名
    private String hospitalName;// 医生医院
    private String roomName;    // 医生科室
    private String doctorTitle;// 医生职称
    /**
     * Has the same name as the doctorExports value that DoctorInfoTask copies from JSON into
     * DoctorProfile2.
     */
    private String doctorExports;
    private String reportInterId; // 报告单id
    private String avatar;// 头像
    private String reportInterContent; // 内容
    /**
     * The time is kept as a string, so no format or time zone is applied here.
     */
    private String reportInterTime; // 时间

    /**
     * Every accessor stores or returns the field as is, so fields that were never set read as
     * null.
     */
    public String getAvatar() {
        return avatar;
    }

    public String getDoctorExports() {
        return doctorExports;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getDoctorTitle() {
        return doctorTitle;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getReportInterContent() {
        return reportInterContent;
    }

    public String getReportInterId() {
        return reportInterId;
    }

    public String getReportInterTime() {
        return reportInterTime;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDoctorExports(String doctorExports) {
        this.doctorExports = doctorExports;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setDoctorTitle(String doctorTitle) {
        this.doctorTitle = doctorTitle;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setReportInterContent(String reportInterContent) {
        this.reportInterContent = reportInterContent;
    }

    public void setReportInterId(String reportInterId) {
        this.reportInterId = reportInterId;
    }

    public void setReportInterTime(String reportInterTime) {
        this.reportInterTime = reportInterTime;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
