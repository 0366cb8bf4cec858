/*
 * Holds the code for adjusting a floating rate by term; the rate tests pass "deadline" to get one
 * row per rate change.
 */
package kd.tmc.fbd.common.enums;

/**
 * 利率调整方式
 */
public enum RateAdjustStyleEnum {

    /**
     * 按期限调整
     */
    DEADLINE("deadline");

    private final String value;

    RateAdjustStyleEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
