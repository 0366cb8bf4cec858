/*
 * Part of the small replacement of the treasury platform library written for this project.
 */
package kd.tmc.fbp.service.inst.interest;

import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;

/**
 * An interest calculation strategy.
 */
public interface IIntCallStragety {

    /** The interest of the request's bill at its rates, or null when the period has no days. */
    IntBillInfo callInt(IntCalRequest request);
}
