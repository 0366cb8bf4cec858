/*
 * Gives the codes for a revenue plan row's state; the plan tests expect settled rows as "done" and
 * planned rows as "notdone".
 */
package kd.tmc.fbd.common.enums;

/**
 * 收益计划状态
 */
public enum RevenueStatEnum {

    /**
     * 已完成
     */
    DONE("done"),

    /**
     * 未完成
     */
    NOT_DONE("notdone");

    private final String value;

    RevenueStatEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
