/*
 * Part of the small replacement of the treasury platform library written for this project.
 */
package kd.tmc.fbp.common.enums;

/**
 * Interest calculation method, stored by constant name.
 */
public enum IntCalMethodEnum {

    /** Interest over the whole period in one calculation. */
    totalcallint;

    public String getValue() {
        return name();
    }
}
