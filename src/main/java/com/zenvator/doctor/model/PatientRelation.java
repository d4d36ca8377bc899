/*
 * Holds one patient relation record: the record, patient and doctor ids, the relation and its
 * type, an avatar, display names, a province and a creation time, all stored as strings. It is a
 * plain Serializable bean with paired accessors and no validation.
 */
package com.zenvator.doctor.model;

import java.io.Serializable;

public class PatientRelation implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored instances readable while the fields stay compatible;
     * changing it makes previously stored objects unreadable.
     */
    private static final long serialVersionUID = -850654523161854994L;

    /**
     * Every field is null until its setter is called; nothing here fills in defaults.
     */
    private String id;
    private String relation;
    private String patientId;
    private String relationType;
    private String headSculpture;
    private String doctorId;
    private String renames;
    private String patientName;

    /**
     * The tprovince accessors appear before its field is declared. Java allows this, and the field
     * serializes like the others.
     */
    public String getTprovince() {
        return tprovince;
    }

    public void setTprovince(String tprovince) {
        this.tprovince = tprovince;
    }

    private String tprovince;
    /**
     * createTime is kept as a raw string, with no parsing or format check.
     */
    private String createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getRelationType() {
        return relationType;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }

    public String getHeadSculpture() {
        return headSculpture;
    }

    public void setHeadSculpture(String headSculpture) {
        this.headSculpture = headSculpture;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getRenames() {
        return renames;
    }

    public void setRenames(String renames) {
        this.renames = renames;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }


}
