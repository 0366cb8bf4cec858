/*
 * Lists three kinds of debt bill, each valued by the entity key used to load it: letter of credit,
 * payable bill and letter of guarantee.
 */
package kd.tmc.fbd.common.enums;

/**
 * 债务单据类型，值为债务单据的实体标识
 */
public enum DebtBillTypeEnum {

    /**
     * 信用证
     */
    LC_LETTERCREDIT("lc_lettercredit"),

    /**
     * 应付票据
     */
    CDM_PAYABLEBILL("cdm_payablebill"),

    /**
     * 保函
     */
    GM_LETTEROFGUARANTEE("gm_letterofguarantee");

    private final String value;

    DebtBillTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
