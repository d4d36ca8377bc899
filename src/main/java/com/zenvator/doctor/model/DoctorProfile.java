/*
 * Holds a doctor's profile as one mutable bean: identity and account fields, qualification and
 * certificate codes, hospital and room, praise counts, location, several status strings, and two
 * lists of offered services. Every field is private, is reached only through its own getter and
 * setter, and is not checked or linked to any other field. The nested SingleService type describes
 * one priced service with an int type. The profile keeps a list of SingleService entries alongside
 * a list of DoctorPackageBean entries. Implementing Serializable lets the whole profile, lists
 * included, be written through Java serialization, which then also serializes each list element.
 */
package com.zenvator.doctor.model;

import app.base.bean.DoctorPackageBean;

import java.io.Serializable;
import java.util.List;

/**
 * Doctor information entity
 */
public class DoctorProfile implements Serializable {

    /**
     * Pins the serialized class version; changing it makes profiles serialized under the old value
     * unreadable.
     */
    private static final long serialVersionUID = -2557958787981500198L;

    private String account;
    private String id; // doctor id
    private String orgId; // organization id
    private String userCode;
    private String qualificationCode;
    private String qualificationCertificate;
    private String relationType;
    private String cerCode;
    private String cerType;
    /**
     * An array, not a List. getDepart and setDepart hand over the same array reference, so
     * changing an element through either one changes the profile too.
     */
    private String[] depart; // department
    private String name; // doctor name
    private String title;
    private String titleId;
    private String email;
    private String hospitalId; // hospital id
    private String hospitalName; // hospital name
    private String attention;
    private String sex;
    private String description; // personal profile
    private String codeId;
    /**
     * The three praise values are Strings, so any totals or ratios need parsing first. For
     * example, good "8", normal "1" and bad "1" give 80% good only after conversion; null and
     * non-numeric text are kept as given.
     */
    private String goodPraise;
    private String normalPraise;
    private String badPraise;
    private String isValid;
    private String createBy;
    private String createTime;
    private String avatar;
    private String province;
    private String city;
    private String countries;
    private String birthday;
    private String imid;
    /**
     * These five status fields are independent strings; nothing here ties one to another or limits
     * the values they may hold.
     */
    private String szStatus;
    private String lyStatus;
    private String zzStatus;
    private String hzStatus;
    private String mzStatus;
    private String roomId;// doctor room id
    private String roomName;// doctor room name
    private String exports;
    /**
     * Kept as a single String; no calendar structure is parsed or validated here.
     */
    private String consultCalendar;
    private String friendId;
    /**
     * Null until setSingleServiceList is called. The setter keeps the caller's list rather than a
     * copy, so edits made to that list afterwards show through getSingleServiceList.
     */
    private List<SingleService> singleServiceList;
    /**
     * Like singleServiceList, this is null until set and shares the caller's list. Serializing the
     * profile writes each DoctorPackageBean in it as well.
     */
    private List<DoctorPackageBean> platPkgList; // platform packages

    public String getAccount() {
        return account;
    }

    public String getAttention() {
        return attention;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBadPraise() {
        return badPraise;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCerCode() {
        return cerCode;
    }

    public String getCerType() {
        return cerType;
    }

    public String getCity() {
        return city;
    }

    public String getCodeId() {
        return codeId;
    }

    public String getConsultCalendar() {
        return consultCalendar;
    }

    public String getCountries() {
        return countries;
    }

    public String getCreateBy() {
        return createBy;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String[] getDepart() {
        return depart;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public String getExports() {
        return exports;
    }

    public String getFriendId() {
        return friendId;
    }

    public String getGoodPraise() {
        return goodPraise;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getHzStatus() {
        return hzStatus;
    }

    public String getId() {
        return id;
    }

    public String getImid() {
        return imid;
    }

    public String getIsValid() {
        return isValid;
    }

    public String getLyStatus() {
        return lyStatus;
    }

    public String getMzStatus() {
        return mzStatus;
    }

    public String getName() {
        return name;
    }

    public String getNormalPraise() {
        return normalPraise;
    }

    public String getOrgId() {
        return orgId;
    }

    public List<DoctorPackageBean> getPlatPkgList() {
        return platPkgList;
    }

    public String getProvince() {
        return province;
    }

    public String getQualificationCertificate() {
        return qualificationCertificate;
    }

    public String getQualificationCode() {
        return qualificationCode;
    }

    public String getRelationType() {
        return relationType;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getSex() {
        return sex;
    }

    public List<SingleService> getSingleServiceList() {
        return singleServiceList;
    }

    public String getSzStatus() {
        return szStatus;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleId() {
        return titleId;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getZzStatus() {
        return zzStatus;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBadPraise(String badPraise) {
        this.badPraise = badPraise;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCerCode(String cerCode) {
        this.cerCode = cerCode;
    }

    public void setCerType(String cerType) {
        this.cerType = cerType;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public void setConsultCalendar(String consultCalendar) {
        this.consultCalendar = consultCalendar;
    }

    public void setCountries(String countries) {
        this.countries = countries;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Stores the caller's array without copying it; null is stored as is, and getDepart then
     * returns null.
     */
    public void setDepart(String[] depart) {
        this.depart = depart;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExports(String exports) {
        this.exports = exports;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public void setGoodPraise(String goodPraise) {
        this.goodPraise = goodPraise;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setHzStatus(String hzStatus) {
        this.hzStatus = hzStatus;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImid(String imid) {
        this.imid = imid;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }

    public void setLyStatus(String lyStatus) {
        this.lyStatus = lyStatus;
    }

    public void setMzStatus(String mzStatus) {
        this.mzStatus = mzStatus;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNormalPraise(String normalPraise) {
        this.normalPraise = normalPraise;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setPlatPkgList(List<DoctorPackageBean> platPkgList) {
        this.platPkgList = platPkgList;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setQualificationCertificate(String qualificationCertificate) {
        this.qualificationCertificate = qualificationCertificate;
    }

    public void setQualificationCode(String qualificationCode) {
        this.qualificationCode = qualificationCode;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSingleServiceList(List<SingleService> singleServiceList) {
        this.singleServiceList = singleServiceList;
    }

    public void setSzStatus(String szStatus) {
        this.szStatus = szStatus;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setZzStatus(String zzStatus) {
        this.zzStatus = zzStatus;
    }

    /**
     * One service a doctor offers: an int type fixed at construction, plus a price and a status
     * kept as strings. Being static, it holds no reference to an enclosing DoctorProfile, so it
     * can be created and serialized on its own.
     */
    public static class SingleService implements Serializable {
        /**
         * Pins this nested type's own serialized version, separately from the profile's.
         */
        private static final long serialVersionUID = 6900925790449098533L;
        private int type;
        private String price;
        private String status;

        /**
         * This is the only constructor, so every instance starts with a type; price and status
         * stay null until their setters run.
         */
        public SingleService(int type) {
            this.type = type;
        }

        public String getPrice() {
            return price;
        }

        public String getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Lets the type change after construction; no range or value is enforced.
         */
        public void setType(int type) {
            this.type = type;
        }
    }
}
