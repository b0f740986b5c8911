/*
 * Serializable holder for one payment option. Every value, including the discount, the balance
 * flag and both totals, is kept as text, so any parsing or comparison is left to the caller. The
 * accessors are plain and do no checks, and any field may be null.
 */
package com.zenvator.area;

import java.io.Serializable;

/**
 * A way to pay: its type and id, discount, whether the balance is enough, and the order's total.
 */
public class PayBean implements Serializable {

    private String payType;
    private String payTypeId;
    private String discount;
    private String isEnough;
    private String orgId;
    /**
     * total and totalView are stored separately, and setting one never changes the other.
     */
    private String total;
    private String totalView;

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayTypeId() {
        return payTypeId;
    }

    public void setPayTypeId(String payTypeId) {
        this.payTypeId = payTypeId;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getIsEnough() {
        return isEnough;
    }

    public void setIsEnough(String isEnough) {
        this.isEnough = isEnough;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTotalView() {
        return totalView;
    }

    public void setTotalView(String totalView) {
        this.totalView = totalView;
    }

}
