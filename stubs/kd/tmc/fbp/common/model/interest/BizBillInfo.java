/*
 * Part of the small replacement of the treasury platform library written for this project.
 */
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;

import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.RoundRuleEnum;

/**
 * The business bill an interest calculation runs for.
 */
public class BizBillInfo {

    private Date beginDate;
    private Date endDate;
    private BasisEnum basis;
    private BigDecimal loanAmount;
    private Long currencyId;
    private IntCalMethodEnum intCalMethod;
    private RoundRuleEnum round;
    private IntHTRuleEnum htRule;
    private String repayWay;

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public BasisEnum getBasis() {
        return basis;
    }

    public void setBasis(BasisEnum basis) {
        this.basis = basis;
    }

    public BigDecimal getLoanAmount() {
        return loanAmount;
    }

    public void setLoanAmount(BigDecimal loanAmount) {
        this.loanAmount = loanAmount;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public IntCalMethodEnum getIntCalMethod() {
        return intCalMethod;
    }

    public void setIntCalMethod(IntCalMethodEnum intCalMethod) {
        this.intCalMethod = intCalMethod;
    }

    public RoundRuleEnum getRound() {
        return round;
    }

    public void setRound(RoundRuleEnum round) {
        this.round = round;
    }

    public IntHTRuleEnum getHtRule() {
        return htRule;
    }

    public void setHtRule(IntHTRuleEnum htRule) {
        this.htRule = htRule;
    }

    public String getRepayWay() {
        return repayWay;
    }

    public void setRepayWay(String repayWay) {
        this.repayWay = repayWay;
    }
}
