/*
 * Part of the small replacement of the treasury platform library written for this project.
 */
package kd.tmc.fbp.common.helper;

import kd.tmc.fbp.common.enums.BasisEnum;

/**
 * Term arithmetic under a day-count basis.
 */
public final class TermHelper {

    private TermHelper() {
    }

    /** Days in the given number of years under the basis. */
    public static int getBasis_YearDay(int years, BasisEnum basis) {
        return years * basis.getYearDays();
    }
}
