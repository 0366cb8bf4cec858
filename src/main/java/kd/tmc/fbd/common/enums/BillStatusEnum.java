/*
 * Maps the audited status to its stored code "C", which the tests use for audited bills.
 */
package kd.tmc.fbd.common.enums;

/**
 * 单据状态
 */
public enum BillStatusEnum {

    /**
     * 已审核
     */
    AUDIT("C");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
