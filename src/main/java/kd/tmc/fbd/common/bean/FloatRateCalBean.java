/*
 * Holds the inputs for working out a floating rate: a confirm date, a period from start to an
 * optional end, a reference rate code, an adjustment style, and the sign and basis points of the
 * spread.
 */
package kd.tmc.fbd.common.bean;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 浮动利率计算参数
 */
public class FloatRateCalBean {

    /**
     * 利率确认日
     */
    private Date confirmDate;

    /**
     * 开始日期
     */
    private Date startDate;

    /**
     * 结束日期（到期日，可为空）
     */
    private Date endDate;

    /**
     * 参考利率编码
     */
    private String refrateNum;

    /**
     * 利率调整方式
     */
    private String rateAdjustStyle;

    /**
     * 浮动符号
     */
    private String rateSign;

    /**
     * 浮动基点
     */
    private BigDecimal rateBasePoint;

    /**
     * These are plain accessors with no checks, so every field is null until it is set.
     */
    public Date getConfirmDate() {
        return confirmDate;
    }

    public void setConfirmDate(Date confirmDate) {
        this.confirmDate = confirmDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getRefrateNum() {
        return refrateNum;
    }

    public void setRefrateNum(String refrateNum) {
        this.refrateNum = refrateNum;
    }

    public String getRateAdjustStyle() {
        return rateAdjustStyle;
    }

    public void setRateAdjustStyle(String rateAdjustStyle) {
        this.rateAdjustStyle = rateAdjustStyle;
    }

    public String getRateSign() {
        return rateSign;
    }

    public void setRateSign(String rateSign) {
        this.rateSign = rateSign;
    }

    public BigDecimal getRateBasePoint() {
        return rateBasePoint;
    }

    /**
     * The basis points are stored as given; nothing in this bean converts them to a percentage.
     */
    public void setRateBasePoint(BigDecimal rateBasePoint) {
        this.rateBasePoint = rateBasePoint;
    }
}
