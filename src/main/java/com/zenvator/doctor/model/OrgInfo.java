/*
 * Serializable holder for an organisation, all fields strings. Getters exist for id, shortName,
 * orgLogo, status, isOpenRoom and peopleCount. fullName, realName, type and orgLevel can only be
 * set, so shortName is the only name this class hands back.
 */
package com.zenvator.doctor.model;

import java.io.Serializable;

/**
 * An organisation: names, logo, type, level, status ("1" = joined), whether it opens rooms
 * ("1") and its people count.
 */
public class OrgInfo implements Serializable {
    private String id;
    private String shortName;
    private String fullName;
    private String realName;
    private String orgLogo;
    /**
     * Compare with "1".equals(status) rather than status.equals("1"), since it is null until set.
     */
    private String status;
    private String type;
    /**
     * Also a string flag that is null until set; test it the same way as status.
     */
    private String isOpenRoom;
    private String orgLevel;
    /**
     * Text, not a number; parse before counting or sorting.
     */
    private String peopleCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getOrgLogo() {
        return orgLogo;
    }

    public void setOrgLogo(String orgLogo) {
        this.orgLogo = orgLogo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsOpenRoom() {
        return isOpenRoom;
    }

    public void setIsOpenRoom(String isOpenRoom) {
        this.isOpenRoom = isOpenRoom;
    }

    public void setOrgLevel(String orgLevel) {
        this.orgLevel = orgLevel;
    }

    public String getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(String peopleCount) {
        this.peopleCount = peopleCount;
    }
}
