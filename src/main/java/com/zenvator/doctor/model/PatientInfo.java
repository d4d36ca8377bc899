/*
 * Describes one patient as seen by a doctor: profile strings, rating counts, group and relation
 * data, purchase and expiry dates, a list of VIP packages and a free-form string map. The list and
 * the map are created empty with each instance, so getVipList and getInfo work before any setter
 * runs. Extra per-patient values go through putInfo and getInfo, which read and write the map
 * directly; the map itself has no getter or setter.
 */
package com.zenvator.doctor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PatientInfo implements Serializable {

    private static final long serialVersionUID = -2033045032987256002L;
    private String age;
    // 关注
    private String attention;
    private String avatar;
    private String cityName;
    // 到期日期
    private String expirationDate;
    // 分组名称
    private String groupName;
    private String imid;
    // 中评
    private String moderate;
    // 差评
    private String negative;
    // 操作时间
    private String opTime;
    // 患者ID
    private String patientId;
    private String patientName;
    // 好评
    private String positive;
    // 购买日期
    private String purchaseDate;
    // 病患关系
    private String relation;
    private String remark;
    private String sex;
    /**
     * Starts as an empty ArrayList; setVipList replaces it, so passing null makes getVipList
     * return null.
     */
    private List<VipPackage> vipList = new ArrayList<VipPackage>();
    /**
     * Backs putInfo and getInfo; as a HashMap it accepts null keys and values, and putting an
     * existing key replaces its value.
     */
    private HashMap<String, String> hashMap = new HashMap<String, String>();

    public String getAge() {
        return age;
    }

    public String getAttention() {
        return attention;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCityName() {
        return cityName;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getImid() {
        return imid;
    }

    /**
     * Returns null both for a key never put and for a key put with a null value, so the result
     * alone cannot tell the two apart.
     */
    public String getInfo(String key) {
        return hashMap.get(key);
    }

    public String getModerate() {
        return moderate;
    }

    public String getNegative() {
        return negative;
    }

    public String getOpTime() {
        return opTime;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getPositive() {
        return positive;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public String getRelation() {
        return relation;
    }

    public String getRemark() {
        return remark;
    }

    public String getSex() {
        return sex;
    }

    /**
     * Returns the live list, so adding to or removing from the result changes this patient's
     * packages.
     */
    public List<VipPackage> getVipList() {
        return vipList;
    }

    /**
     * A repeated key overwrites the earlier value, e.g. putInfo("a", "1") then putInfo("a", "2")
     * makes getInfo("a") return "2".
     */
    public void putInfo(String key, String value) {
        hashMap.put(key, value);
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setImid(String imid) {
        this.imid = imid;
    }

    public void setModerate(String moderate) {
        this.moderate = moderate;
    }

    public void setNegative(String negative) {
        this.negative = negative;
    }

    public void setOpTime(String opTime) {
        this.opTime = opTime;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setPositive(String positive) {
        this.positive = positive;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Stores the caller's list itself, not a copy; later changes to that list show through
     * getVipList.
     */
    public void setVipList(List<VipPackage> vipList) {
        this.vipList = vipList;
    }

}
