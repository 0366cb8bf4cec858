/*
 * Part of the small replacement of the treasury platform library written for this project.
 */
package kd.tmc.fbp.common.enums;

/**
 * Day-count basis: how many days make an interest year.
 */
public enum BasisEnum {

    ACTUAL_360("360", 360),
    ACTUAL_365("365", 365);

    private final String value;
    private final int yearDays;

    BasisEnum(String value, int yearDays) {
        this.value = value;
        this.yearDays = yearDays;
    }

    public String getValue() {
        return value;
    }

    /** Days in one interest year under this basis. */
    public int getYearDays() {
        return yearDays;
    }

    /** The basis stored under the given value, or null when there is none. */
    public static BasisEnum getEnum(String value) {
        for (BasisEnum basis : values()) {
            if (basis.value.equals(value)) {
                return basis;
            }
        }
        return null;
    }
}
