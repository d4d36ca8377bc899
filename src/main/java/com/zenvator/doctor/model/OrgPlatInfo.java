/*
 * Groups an organisation's id and short name with a list of platform entries, each a PlatInfo
 * holding a platform id and name.
 */
package com.zenvator.doctor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc 机构平台信息
 */
public class OrgPlatInfo implements Serializable {

    private static final long serialVersionUID = 2345964850100512894L;

    private String orgId;
    private String orgShortName;
    /**
     * Initialised eagerly so addPlat and getPlatList never meet null. The getter returns this live
     * list, so changes made by callers affect the object itself.
     */
    private List<PlatInfo> platList = new ArrayList<PlatInfo>();

    public void addPlat(PlatInfo plat) {
        platList.add(plat);
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgShortName() {
        return orgShortName;
    }

    public PlatInfo getPlatBean() {
        // PlatInfo is a non-static inner class and needs an enclosing instance, so this factory
        // creates one bound to this object. The new entry is not added to platList, and addPlat
        // appends it without any duplicate check.
        return new PlatInfo();
    }

    public List<PlatInfo> getPlatList() {
        return platList;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setOrgShortName(String orgShortName) {
        this.orgShortName = orgShortName;
    }

    /**
     * As an inner class, each PlatInfo holds a reference to its OrgPlatInfo, so serializing a
     * PlatInfo also serializes the enclosing object.
     */
    public class PlatInfo implements Serializable {
        private static final long serialVersionUID = -1697181300308866681L;

        private String platId;
        private String platName;

        public String getPlatId() {
            return platId;
        }

        public String getPlatName() {
            return platName;
        }

        public void setPlatId(String platId) {
            this.platId = platId;
        }

        public void setPlatName(String platName) {
            this.platName = platName;
        }

    }

}
