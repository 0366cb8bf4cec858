/*
 * Holds the code "revenue" for revenue-type interest bills, as opposed to other types such as
 * "cost".
 */
package kd.tmc.fbd.common.enums;

/**
 * 收益单类别
 */
public enum RevenueTypeEnum {

    /**
     * 收益
     */
    REVENUE("revenue");

    private final String value;

    RevenueTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
