/*
 * Part of the small replacement of the treasury platform library written for this project.
 */
package kd.tmc.fbp.common.enums;

/**
 * Debt bill types a deposit can secure, each with its form id and the entity it is stored in.
 */
public enum ProductTypeEnum {

    LC_LETTERCREDIT("lc_lettercredit", "lc_lettercredit"),
    CDM_PAYABLEBILL("cdm_payablebill", "cdm_payablebill"),
    GM_LETTEROFGUARANTEE("gm_letterofguarantee", "gm_letterofguarantee");

    private final String formId;
    private final String entity;

    ProductTypeEnum(String formId, String entity) {
        this.formId = formId;
        this.entity = entity;
    }

    public String getEntity() {
        return entity;
    }

    /** The type with the given form id, or null when there is none. */
    public static ProductTypeEnum getEnumByFormId(String formId) {
        for (ProductTypeEnum type : values()) {
            if (type.formId.equals(formId)) {
                return type;
            }
        }
        return null;
    }
}
