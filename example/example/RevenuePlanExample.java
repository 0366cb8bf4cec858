/*
 * Builds a fixed-rate surety bill of 1,000,000 running from 2026-01-01 to 2026-07-01 at 1.8% and
 * saves it. It then runs the revenue plan calculation on the stored bill and reloads the bill to
 * print the rate rows, the revenue rows and prefutureamt. Saving has to come before the
 * calculation, because the calculation takes the bill's primary key.
 */
package example;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbd.common.helper.RevenuePlanCalHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * Does a plug-in's part: saves a fixed-rate surety bill, has its revenue plan computed, and
 * prints what was written back to it.
 */
public class RevenuePlanExample {

    public static void main(String[] args) throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("fbd_suretybill");
        bill.set("billno", "SB-0001");
        bill.set("amount", new BigDecimal("1000000"));
        bill.set("intdate", day.parse("2026-01-01"));
        bill.set("expiredate", day.parse("2026-07-01"));
        // The day-count basis is stored as the code text "360", not as a number.
        bill.set("basis", "360");
        bill.set("interesttype", "fixed");
        bill.set("interestrate", new BigDecimal("1.8"));
        bill.set("revenueway", "revenue");
        // Saving assigns the primary key; the cast to Long in the next call throws
        // ClassCastException if the key has another type.
        SaveServiceHelper.save(new DynamicObject[] {bill});

        // The third argument is an empty options map. Results are read from a fresh load below,
        // not from this local object.
        RevenuePlanCalHelper.calRevenuePlan((Long) bill.getPkValue(), "fbd_suretybill", new HashMap<>());

        // The reloaded copy is the one that carries the rebuilt rate rows, revenue rows and future
        // amount written by the calculation.
        DynamicObject saved = TmcDataServiceHelper.loadSingle(bill.getPkValue(), "fbd_suretybill");
        for (DynamicObject rate : saved.getDynamicObjectCollection("rateadjust_entry")) {
            System.out.println("rate from " + day.format(rate.getDate("ra_effectdate")) + ": " + rate.getBigDecimal("ra_yearrate") + "%");
        }
        for (DynamicObject row : saved.getDynamicObjectCollection("revenue_entry")) {
            System.out.println("revenue on " + day.format(row.getDate("revenuedate")) + ": " + row.getBigDecimal("revenuecalamount"));
        }
        System.out.println("prefutureamt: " + saved.getBigDecimal("prefutureamt"));
    }
}
