/*
 * Carries one pay option as text fields with getters and setters; the discount and the other
 * values are stored as strings exactly as set, so any number or flag must be parsed by whoever
 * reads it.
 */
package app.core.model;

import java.io.Serializable;

/**
 * A pay type offered for an order.
 */
public class PayTypeInfo implements Serializable {
    private String payTypeId;
    private String payType;
    /**
     * Text, not a number: a caller comparing or applying it has to convert it first, and a
     * discount never set stays null.
     */
    private String discount;
    private String orgId;
    private String isEnough;
    private String totalView;

    public String getPayTypeId() {
        return payTypeId;
    }

    public void setPayTypeId(String payTypeId) {
        this.payTypeId = payTypeId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getIsEnough() {
        return isEnough;
    }

    public void setIsEnough(String isEnough) {
        this.isEnough = isEnough;
    }

    public String getTotalView() {
        return totalView;
    }

    public void setTotalView(String totalView) {
        this.totalView = totalView;
    }
}
