/*
 * Part of the small replacement of the treasury platform library written for this project.
 */
package kd.tmc.fbp.common.model.interest;

import java.util.Set;

/**
 * Input of an interest calculation: the bill and the rates in force.
 */
public class IntCalRequest {

    private BizBillInfo bizBill;
    private Set<RateInfo> rateList;

    public BizBillInfo getBizBill() {
        return bizBill;
    }

    public void setBizBill(BizBillInfo bizBill) {
        this.bizBill = bizBill;
    }

    public Set<RateInfo> getRateList() {
        return rateList;
    }

    public void setRateList(Set<RateInfo> rateList) {
        this.rateList = rateList;
    }
}
