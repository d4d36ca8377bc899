/*
 * Holds one package as plain values with a getter and setter per field, plus a static nested type
 * for each service the package contains. Prices, counts and the end time are kept as text exactly
 * as set, so nothing here parses, checks or converts them; only status is a number.
 */
package app.base.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A service package a doctor offers: type, price, patient limits, end time, status and the
 * services it holds.
 */
public class DoctorPackageBean implements Serializable {
    private String id;
    private String packType;
    private String packPrice;
    private String valid;
    private String patientCount;
    private String peopleCount;
    private String endTime;
    /**
     * An int, so a package whose status was never set reads as 0.
     */
    private int status;
    /**
     * Null until setTypeList is called; the getter hands back the same list object, so changes
     * made through it show in this package.
     */
    private List<PackageTypeBean> typeList;

    public void setId(String id) {
        this.id = id;
    }

    public String getPackType() {
        return packType;
    }

    public void setPackType(String packType) {
        this.packType = packType;
    }

    public String getPackPrice() {
        return packPrice;
    }

    public void setPackPrice(String packPrice) {
        this.packPrice = packPrice;
    }

    public String getValid() {
        return valid;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    public String getPatientCount() {
        return patientCount;
    }

    public void setPatientCount(String patientCount) {
        this.patientCount = patientCount;
    }

    public String getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(String peopleCount) {
        this.peopleCount = peopleCount;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<PackageTypeBean> getTypeList() {
        return typeList;
    }

    public void setTypeList(List<PackageTypeBean> typeList) {
        this.typeList = typeList;
    }

    /**
     * One service of a package: its type and how many times it may be used.
     */
    public static class PackageTypeBean implements Serializable {
        /**
         * Serializable because serializing a package also writes each element of typeList, and a
         * non-serializable element would make that fail. The count is text, like the outer counts.
         */
        private String count;
        private String type;

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
