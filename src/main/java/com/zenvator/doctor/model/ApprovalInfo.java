/*
 * Plain serializable holder for one approval entry: an id, its content text, and the doctor's id
 * and name, each a String that stays null until its setter is called.
 */
package com.zenvator.doctor.model;

import java.io.Serializable;

public class ApprovalInfo implements Serializable {

    /**
     * An explicit version id keeps Java serialization from computing one from the class shape.
     */
    private static final long serialVersionUID = 3719224462162608447L;

    private String approvaId;

    private String approvaContent;

    private String doctorId;

    private String doctorName;

    public String getApprovaContent() {
        return approvaContent;
    }

    public String getApprovaId() {
        return approvaId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setApprovaContent(String approvaContent) {
        this.approvaContent = approvaContent;
    }

    public void setApprovaId(String approvaId) {
        this.approvaId = approvaId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

}
