/*
 * Adapts a referral message to the MessageCard base and carries the doctor's avatar, id and name
 * and the patient's id and name. Its overrides map the card avatar to the doctor avatar and the
 * card title to the doctor name. They also supply fixed resource ids for the default avatar and
 * for getViewRes.
 */
package com.zenvator.doctor.model;

import com.zenvator.doctor.gyt.R;
import com.zenvator.widget.MessageCard;

import java.io.Serializable;

/**
 * Referral message card
 */

public class ReferralMessage extends MessageCard implements Serializable{

    /**
     * Pins the serialized class version; changing it stops earlier serialized referral cards from
     * being read back.
     */
    private static final long serialVersionUID = -5899663252853070094L;

    private String avatar;// doctor avatar
    private String doctorId;// doctor id
    private String doctorName;// doctor name
    private String patientId;// patient id
    private String patientName;// patient name

    public String getAvatar() {
        return avatar;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    /**
     * Returns the same field as getAvatar, so setAvatar changes both results.
     */
    @Override
    public String getMsgAvatar() {
        return avatar;
    }

    @Override
    public String getMsgTitle() {
        return doctorName;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    @Override
    public int getDefaultAvatar() {
        return R.drawable.yb_default_doctor;
    }

    /**
     * Returns a string resource id, not text; the caller must resolve it through the app's
     * resources to get the label.
     */
    @Override
    public int getViewRes() {
        return R.string.referral_see_patient;
    }
}
