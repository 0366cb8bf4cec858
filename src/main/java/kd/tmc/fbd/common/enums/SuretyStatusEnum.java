/*
 * Gives the stored codes for a surety deposit's business state, either still guaranteeing or
 * settled.
 */
package kd.tmc.fbd.common.enums;

/**
 * 保证金业务状态
 */
public enum SuretyStatusEnum {

    /**
     * 担保中
     */
    GUARANTING("guaranting"),

    /**
     * 已结清
     */
    SETTLED("settled");

    private final String value;

    SuretyStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
