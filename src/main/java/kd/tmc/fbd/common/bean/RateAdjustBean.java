/*
 * Carries one row of the executed-rate list. The confirm date, effect date and year rate are final
 * and set only by the constructor, so a built row cannot be re-dated or re-priced.
 */
package kd.tmc.fbd.common.bean;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 执行利率（利率调整列表的一行）
 */
public class RateAdjustBean {

    /**
     * 确认日期
     */
    private final Date confirmDate;

    /**
     * 生效日期
     */
    private final Date effectDate;

    /**
     * 年利率
     */
    private final BigDecimal yearRate;

    /**
     * 备注，自动生成的执行利率不填写
     */
    private String remark;

    /**
     * 修改人，自动生成的执行利率不填写
     */
    private Long modifier;

    /**
     * 修改时间，自动生成的执行利率不填写
     */
    private Date modifyDate;

    /**
     * Values are taken as given, with no null or order checks, so an effect date before the
     * confirm date is accepted.
     */
    public RateAdjustBean(Date confirmDate, Date effectDate, BigDecimal yearRate) {
        this.confirmDate = confirmDate;
        this.effectDate = effectDate;
        this.yearRate = yearRate;
    }

    public Date getConfirmDate() {
        return confirmDate;
    }

    public Date getEffectDate() {
        return effectDate;
    }

    public BigDecimal getYearRate() {
        return yearRate;
    }

    public String getRemark() {
        return remark;
    }

    public Long getModifier() {
        return modifier;
    }

    public Date getModifyDate() {
        return modifyDate;
    }
}
