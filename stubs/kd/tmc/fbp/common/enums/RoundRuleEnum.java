/*
 * Part of the small replacement of the treasury platform library written for this project.
 */
package kd.tmc.fbp.common.enums;

/**
 * Rounding rule for interest amounts, stored by constant name.
 */
public enum RoundRuleEnum {

    /** Drop the remainder. */
    give,
    /** Carry any remainder up. */
    carry,
    /** Round half up. */
    round;

    public String getValue() {
        return name();
    }
}
