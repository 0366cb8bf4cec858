/*
 * Part of the small replacement of the treasury platform library written for this project.
 */
package kd.tmc.fbp.common.enums;

/**
 * Kind of a company-system authorization row.
 */
public enum CompanySysAuthTypeEnum {

    USER("user"),
    ROLE("role");

    private final String value;

    CompanySysAuthTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
