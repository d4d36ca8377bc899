/*
 * Holds one saved reply template of a doctor: its id, the section it belongs to, its text and the
 * owning doctor's id, all as strings with plain getters and setters.
 */
package com.zenvator.doctor.model;

import java.io.Serializable;

/**
 * A reply template of the doctor: its type (section) and text.
 */
public class TemplateItem implements Serializable {
    private String id;
    private String type;
    private String content;
    /**
     * The id of the doctor who owns the template, kept next to it.
     */
    private String doctorId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }
}
