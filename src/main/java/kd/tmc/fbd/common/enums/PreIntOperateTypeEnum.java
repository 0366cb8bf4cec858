/*
 * Holds the stored code for the accrual operation type, the only constant this enum defines.
 */
package kd.tmc.fbd.common.enums;

/**
 * 预提操作类型
 */
public enum PreIntOperateTypeEnum {

    /**
     * 预提
     */
    PREINT("preint");

    private final String value;

    PreIntOperateTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
