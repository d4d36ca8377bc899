/*
 * Holds one payment entry, flagged by isIncome as income or not. Each entry carries order and
 * package ids, service type and name, the paid amount, the extracted amounts and ratios, balance
 * status, a display total and a payment name. It is a mutable serializable bean, and every money
 * and ratio value is a String, so no amount is computed or checked against another here. The two
 * boolean flags, isIncome and hasDetail, read false until they are set.
 */
package com.zenvator.doctor.model;

import java.io.Serializable;

public class IncomeRecord implements Serializable {

    /**
     * Pins the serialized class version; changing it stops earlier serialized records from being
     * read back.
     */
    private static final long serialVersionUID = -242549805442656132L;

    /**
     * Read through isIncome() and written through setIncome(boolean). It defaults to false, so a
     * record counts as not income until setIncome(true) is called.
     */
    private boolean isIncome;// is income
    private String orderId;// order number
    private String packageid;// package id
    private String serviceTypeName;// service type name
    private String bizType;
    private String serviceType;// service type
    private String paidAmount;// paid amount
    /**
     * Underscore-named fields are reached through camel-case accessors such as getExtractAmount
     * and setOrgExtractRatio, so accessor names differ from field names here.
     */
    private String extract_amount;
    private String org_extract_amount;
    /**
     * Ratios are Strings, like the amounts. No amount is derived from a ratio here; for example,
     * paid "100" with ratio "0.2" does not yield an extract amount of 20 unless a caller computes
     * it and sets it.
     */
    private String extract_ratio;// extraction ratio
    private String org_extract_ratio;// org extraction ratio
    private String createTime;// create time
    private String serviceName;
    private String balanceStatus;
    private String balanceStatusName;
    /**
     * Stored as given; it is not summed from paidAmount or the extracted amounts.
     */
    private String totalView;
    private String payName;
    /**
     * Defaults to false, so a record reports no detail until setHasDetail(true) is called.
     */
    private boolean hasDetail;// Whether there is a detail field

    public String getBalanceStatus() {
        return balanceStatus;
    }

    public String getBalanceStatusName() {
        return balanceStatusName;
    }

    public String getBizType() {
        return bizType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getExtractAmount() {
        return extract_amount;
    }

    public String getExtractRatio() {
        return extract_ratio;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrgExtractAmount() {
        return org_extract_amount;
    }

    public String getOrgExtractRatio() {
        return org_extract_ratio;
    }

    public String getPackageid() {
        return packageid;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public String getPayName() {
        return payName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public String getTotalView() {
        return totalView;
    }

    public boolean isHasDetail() {
        return hasDetail;
    }

    public boolean isIncome() {
        return isIncome;
    }

    public void setBalanceStatus(String balanceStatus) {
        this.balanceStatus = balanceStatus;
    }

    public void setBalanceStatusName(String balanceStatusName) {
        this.balanceStatusName = balanceStatusName;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setExtractAmount(String extract_amount) {
        this.extract_amount = extract_amount;
    }

    public void setExtractRatio(String extract_ratio) {
        this.extract_ratio = extract_ratio;
    }

    public void setHasDetail(boolean hasDetail) {
        this.hasDetail = hasDetail;
    }

    public void setIncome(boolean income) {
        isIncome = income;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrgExtractAmount(String org_extract_amount) {
        this.org_extract_amount = org_extract_amount;
    }

    public void setOrgExtractRatio(String org_extract_ratio) {
        this.org_extract_ratio = org_extract_ratio;
    }

    public void setPackageid(String packageid) {
        this.packageid = packageid;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    public void setTotalView(String totalView) {
        this.totalView = totalView;
    }
}
