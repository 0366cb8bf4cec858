/*
 * Part of the small replacement of the treasury platform library written for this project.
 */
package kd.tmc.fbp.common.enums;

/**
 * Head/tail rule of an interest period, stored by constant name: whether the first (head) and
 * the last (tail) day earn interest.
 */
public enum IntHTRuleEnum {

    headtail,
    headnotail,
    noheadtail,
    noheadnotail;

    /** True when the last day of the period earns no interest. */
    public static boolean isNoTail(String value) {
        return headnotail.name().equals(value) || noheadnotail.name().equals(value);
    }
}
