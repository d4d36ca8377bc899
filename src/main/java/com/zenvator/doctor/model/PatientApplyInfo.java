/*
 * Holds one application record: its id, the organization id and short name, the patient's id, name
 * and avatar, an imid value, the apply time, a refuse reason and an isDisPatient string. It is a
 * mutable serializable bean with only getters and setters, and no field is checked or derived from
 * another.
 */
package com.zenvator.doctor.model;

import java.io.Serializable;

/**
 * 申请信息实体对象
 *
 */
public class PatientApplyInfo implements Serializable {
    
    /**
     * Pins the serialized class version; changing it makes earlier serialized records unreadable.
     */
    private static final long serialVersionUID = -6235492489102805317L;

    private String id;// id
    private String orgId;// organization id
    private String patientId;// patient id
    private String orgShortName;// organization short name
    private String refuse;// reason for refuse
    private String imid;
    /**
     * Kept as the raw string given; no date format is parsed or enforced.
     */
    private String applyTime;//申请时间.
    private String patientName;
    private String patientAvatar;
    /**
     * Read through isDisPatient() but typed as a String, not a boolean, and written through
     * setDisPatient. Callers must compare its text rather than test it as a flag.
     */
    private String isDisPatient;

    public String getApplyTime() {
        return applyTime;
    }

    public String getId() {
        return id;
    }

    public String getImid() {
        return imid;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgShortName() {
        return orgShortName;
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

    public String getRefuse() {
        return refuse;
    }

    public String isDisPatient() {
        return isDisPatient;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public void setDisPatient(String disPatient) {
        isDisPatient = disPatient;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImid(String imid) {
        this.imid = imid;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setOrgShortName(String orgShortName) {
        this.orgShortName = orgShortName;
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

    public void setRefuse(String refuse) {
        this.refuse = refuse;
    }
}
