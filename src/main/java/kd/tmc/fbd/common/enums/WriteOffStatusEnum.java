/*
 * Holds the code for a red-ink reversal; the plan tests expect accrual bills with this status to
 * be ignored.
 */
package kd.tmc.fbd.common.enums;

/**
 * 冲销状态
 */
public enum WriteOffStatusEnum {

    /**
     * 红字冲销
     */
    RED_WRITEOFF("redwriteoff");

    private final String value;

    WriteOffStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
