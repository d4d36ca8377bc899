/*
 * Bundles a doctor's id and name with an IMID value and a price, as a mutable serializable bean
 * that has only getters and setters.
 */
package com.zenvator.doctor.model;

import java.io.Serializable;

/**
 * Consultation information
 */
public class DoctorConsultInfo implements Serializable {
    private static final long serialVersionUID = 8733721817918092265L;

    private String doctorId;// doctor id
    private String doctorName;// doctor name
    private String IMID;
    /**
     * The price is a String, so it is neither parsed nor range-checked here; its number format is
     * whatever the setter received.
     */
    private String price;

    public String getDoctorId() {
        return doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getIMID() {
        return IMID;
    }

    public String getPrice() {
        return price;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setIMID(String IMID) {
        this.IMID = IMID;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
