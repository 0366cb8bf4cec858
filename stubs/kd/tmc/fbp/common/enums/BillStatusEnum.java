/*
 * Part of the small replacement of the treasury platform library written for this project.
 */
package kd.tmc.fbp.common.enums;

/**
 * Status of a bill.
 */
public enum BillStatusEnum {

    AUDIT("C");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
