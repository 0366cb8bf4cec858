/*
 * Part of the small replacement of the treasury platform library written for this project.
 */
package kd.tmc.fbp.service.factory;

import kd.tmc.fbp.service.inst.interest.IIntCallStragety;
import kd.tmc.fbp.service.inst.interest.TotalIntCallStragety;

/**
 * Chooses the interest strategy for a repayment way. There is one strategy, used for every
 * way (also a null one).
 */
public final class IntCallFactory {

    private static final IIntCallStragety TOTAL = new TotalIntCallStragety();

    private IntCallFactory() {
    }

    public static IIntCallStragety getInstance(String repayWay) {
        return TOTAL;
    }
}
