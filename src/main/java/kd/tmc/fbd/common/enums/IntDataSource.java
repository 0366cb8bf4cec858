/*
 * Gives the stored codes for the source of an interest bill, settlement or accrual, as kept in its
 * datasource field.
 */
package kd.tmc.fbd.common.enums;

/**
 * 利息单据数据来源
 */
public enum IntDataSource {

    /**
     * 结息
     */
    SETTLEINT("settleint"),

    /**
     * 预提
     */
    PREINT("preint");

    private final String value;

    IntDataSource(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
