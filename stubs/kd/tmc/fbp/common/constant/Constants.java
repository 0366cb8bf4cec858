/*
 * Part of the small replacement of the treasury platform library written for this project.
 */
package kd.tmc.fbp.common.constant;

import java.math.BigDecimal;

/**
 * Shared numeric constants.
 */
public final class Constants {

    public static final BigDecimal ZERO = BigDecimal.ZERO;
    public static final BigDecimal ONE = BigDecimal.ONE;
    public static final BigDecimal ONE_HUNDRED = new BigDecimal("100");

    private Constants() {
    }
}
