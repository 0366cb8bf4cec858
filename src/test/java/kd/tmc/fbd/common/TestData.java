/*
 * Gives the tests short helpers to build, fill and store data objects. d turns an ISO date into a
 * Date at local midnight, and n parses a decimal. set and obj fill fields from alternating name
 * and value arguments, and save and saved store an object and return it.
 */
package kd.tmc.fbd.common;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Builds the objects the tests save into the store. */
public final class TestData {

    private TestData() {
    }

    public static Date d(String s) {
        return Date.from(LocalDate.parse(s).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static BigDecimal n(String s) {
        return new BigDecimal(s);
    }

    public static DynamicObject set(DynamicObject o, Object... kv) {
        // Arguments are read in pairs. An odd count throws ArrayIndexOutOfBoundsException at the
        // last name, and a non-String name throws ClassCastException.
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    public static DynamicObject obj(String entity, Object... kv) {
        return set(BusinessDataServiceHelper.newDynamicObject(entity), kv);
    }

    public static DynamicObject save(DynamicObject o) {
        SaveServiceHelper.save(new DynamicObject[] {o});
        return o;
    }

    public static DynamicObject saved(String entity, Object... kv) {
        return save(obj(entity, kv));
    }
}
