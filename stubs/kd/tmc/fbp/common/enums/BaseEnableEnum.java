/*
 * Part of the small replacement of the treasury platform library written for this project.
 */
package kd.tmc.fbp.common.enums;

/**
 * Enabled flag of base data.
 */
public enum BaseEnableEnum {

    ENABLE("1");

    private final String value;

    BaseEnableEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
