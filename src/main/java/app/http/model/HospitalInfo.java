/*
 * Holds a hospital's organisation id and name as two strings with plain accessors; it is
 * Serializable, so it can be written out whole with Java serialization.
 */
package app.http.model;

import java.io.Serializable;

/**
 * A hospital: its organisation id and name.
 */
public class HospitalInfo implements Serializable {
    private String hospitalOrgId;
    private String hospitalOrgName;

    public String getHospitalOrgId() {
        return hospitalOrgId;
    }

    public void setHospitalOrgId(String hospitalOrgId) {
        this.hospitalOrgId = hospitalOrgId;
    }

    public String getHospitalOrgName() {
        return hospitalOrgName;
    }

    public void setHospitalOrgName(String hospitalOrgName) {
        this.hospitalOrgName = hospitalOrgName;
    }
}
