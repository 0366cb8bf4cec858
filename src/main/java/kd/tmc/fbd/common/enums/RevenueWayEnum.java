/*
 * Holds the code for bills that earn no revenue; the plan tests expect such a bill's plan and rate
 * rows to be cleared.
 */
package kd.tmc.fbd.common.enums;

/**
 * 收益方式
 */
public enum RevenueWayEnum {

    /**
     * 无收益
     */
    NOREVENUE("norevenue");

    private final String value;

    RevenueWayEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
