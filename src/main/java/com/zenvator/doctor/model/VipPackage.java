/*
 * Holds one VIP package's figures as strings: a price, validity dates, remaining days, and several
 * service kinds, each given as a count already provided with a total that can be provided. Every
 * value is text, so a caller comparing a count with its total, e.g. hzCount "2" against hzTotal
 * "5", must parse both first and handle null. The class stores what setters give it and derives
 * nothing; counts, totals, dates and day figures are never checked against each other.
 */
package com.zenvator.doctor.model;

import java.io.Serializable;

public class VipPackage implements Serializable {
    /**
     * Part of the serialized form; changing it makes previously serialized packages fail to
     * deserialize.
     */
    private static final long serialVersionUID = -2033045032987256002L;
    /**
     * Each count field pairs with the total beside it; the class keeps no rule that a count stays
     * at or below its total.
     */
    private String brmzCount; // 已提供单次便民
    private String brmzTotal; // 可提供单次便民
    private String hzCount; // 已提供会诊
    private String hzTotal; // 可提供会诊
    // 到期剩余天数
    private String leftDays;
    private String lyCount; // 已提供留言
    private String lyTotal; // 可提供留言
    /**
     * Held as a string, so any arithmetic on it needs parsing first and a null check.
     */
    private String price; // 价格
    private String qymzCount; // 已提供签约便民
    private String qymzTotal; // 可提供签约便民
    private String szCount; // 已提供随诊
    private String szTotal; // 可提供随诊
    // 开通日期
    private String validFrom;
    // 到期日期
    private String validTo;
    // VIP剩余时长
    private String vipLeftDays;
    private String zzCount; // 已提供转诊
    private String zzTotal; // 可提供转诊

    public String getBrmzCount() {
        return brmzCount;
    }

    public String getBrmzTotal() {
        return brmzTotal;
    }

    public String getHzCount() {
        return hzCount;
    }

    public String getHzTotal() {
        return hzTotal;
    }

    /**
     * leftDays and vipLeftDays are separate fields set separately; neither is computed from
     * validTo or from the other.
     */
    public String getLeftDays() {
        return leftDays;
    }

    public String getLyCount() {
        return lyCount;
    }

    public String getLyTotal() {
        return lyTotal;
    }

    public String getPrice() {
        return price;
    }

    public String getQymzCount() {
        return qymzCount;
    }

    public String getQymzTotal() {
        return qymzTotal;
    }

    public String getSzCount() {
        return szCount;
    }

    public String getSzTotal() {
        return szTotal;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public String getVipLeftDays() {
        return vipLeftDays;
    }

    public String getZzCount() {
        return zzCount;
    }

    public String getZzTotal() {
        return zzTotal;
    }

    public void setBrmzCount(String brmzCount) {
        this.brmzCount = brmzCount;
    }

    public void setBrmzTotal(String brmzTotal) {
        this.brmzTotal = brmzTotal;
    }

    public void setHzCount(String hzCount) {
        this.hzCount = hzCount;
    }

    public void setHzTotal(String hzTotal) {
        this.hzTotal = hzTotal;
    }

    public void setLeftDays(String leftDays) {
        this.leftDays = leftDays;
    }

    public void setLyCount(String lyCount) {
        this.lyCount = lyCount;
    }

    public void setLyTotal(String lyTotal) {
        this.lyTotal = lyTotal;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setQymzCount(String qymzCount) {
        this.qymzCount = qymzCount;
    }

    public void setQymzTotal(String qymzTotal) {
        this.qymzTotal = qymzTotal;
    }

    public void setSzCount(String szCount) {
        this.szCount = szCount;
    }

    public void setSzTotal(String szTotal) {
        this.szTotal = szTotal;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }

    public void setVipLeftDays(String vipLeftDays) {
        this.vipLeftDays = vipLeftDays;
    }

    public void setZzCount(String zzCount) {
        this.zzCount = zzCount;
    }

    public void setZzTotal(String zzTotal) {
        this.zzTotal = zzTotal;
    }

}
