/*
 * Part of the small replacement of the treasury platform library written for this project.
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * Reference-rate market data, read from the saved rows of {@link #REFER_RATE_ENTITY}.
 */
public final class MarketDataServiceHelper {

    /** Entity of reference-rate rows: number (String), date (Date), rate (BigDecimal, percent). */
    public static final String REFER_RATE_ENTITY = "fbp_referrate";

    private MarketDataServiceHelper() {
    }

    /**
     * Rates of the given reference rate over [begin, end], keyed by their own dates in ascending
     * order: the rate in force on begin (the latest row dated on or before begin) and every row
     * dated after begin up to and including end. A null end has no upper bound. Dates compare as calendar days. The map is empty when there is no such rate.
     */
    public static Map<Date, BigDecimal> referRate(String number, Date begin, Date end) {
        Map<Date, BigDecimal> result = new TreeMap<>();
        if (EmptyUtil.isEmpty(number)) {
            return result;
        }
        QFilter filter = new QFilter("number", QCP.equals, number);
        DynamicObjectCollection rows = QueryServiceHelper.query(REFER_RATE_ENTITY, "number,date,rate", filter.toArray());
        TreeMap<Date, BigDecimal> all = new TreeMap<>();
        for (DynamicObject row : rows) {
            all.put(row.getDate("date"), row.getBigDecimal("rate"));
        }
        Map.Entry<Date, BigDecimal> inForce = null;
        for (Map.Entry<Date, BigDecimal> entry : all.entrySet()) {
            Date date = entry.getKey();
            if (DateUtils.getDiffDays(date, begin) >= 1) {
                // On or before begin; ascending order leaves the latest one.
                inForce = entry;
            } else if (end == null || DateUtils.getDiffDays(date, end) >= 1) {
                result.put(date, entry.getValue());
            }
        }
        if (inForce != null) {
            result.put(inForce.getKey(), inForce.getValue());
        }
        return result;
    }
}
