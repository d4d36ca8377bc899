/*
 * Holds a two-level department pairing as four independent strings, an id and a display name for
 * the first level and for the second. Each setter stores its argument as given. Nothing ties a
 * second-level entry to its first-level parent beyond being stored in the same object.
 */
package com.zenvator.doctor.model;

import java.io.Serializable;

public class DepartmentCategory implements Serializable {

    private static final long serialVersionUID = -3793492928406513772L;
    private String oneLevelId;
    private String oneLevelName;
    private String secLevelId;
    private String secLevelName;

    public String getOneLevelId() {
        return oneLevelId;
    }

    public String getOneLevelName() {
        return oneLevelName;
    }

    public String getSecLevelId() {
        return secLevelId;
    }

    public String getSecLevelName() {
        return secLevelName;
    }

    public void setOneLevelId(String oneLevelId) {
        this.oneLevelId = oneLevelId;
    }

    public void setOneLevelName(String oneLevelName) {
        this.oneLevelName = oneLevelName;
    }

    public void setSecLevelId(String secLevelId) {
        this.secLevelId = secLevelId;
    }

    public void setSecLevelName(String secLevelName) {
        this.secLevelName = secLevelName;
    }

}
