/*
 * Part of the small replacement of the treasury platform library written for this project.
 */
package kd.tmc.fbp.common.enums;

/**
 * Where a release (refund) of a deposit comes from.
 */
public enum ReleaseSourceEnum {

    REPAY_ALL("repayall"),
    SURETY("surety");

    private final String value;

    ReleaseSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** True for a release that comes from repaying the whole debt. */
    public static boolean isRepayAll(String value) {
        return REPAY_ALL.value.equals(value);
    }

    /** True for a release of the surety deposit itself. */
    public static boolean isSurety(String value) {
        return SURETY.value.equals(value);
    }
}
