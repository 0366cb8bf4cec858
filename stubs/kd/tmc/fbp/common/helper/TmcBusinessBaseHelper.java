/*
 * Part of the small replacement of the treasury platform library written for this project.
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Base business data look-ups: exchange rates from the saved rows of {@link #EXCHANGE_RATE_ENTITY}.
 */
public final class TmcBusinessBaseHelper {

    /**
     * Entity of exchange-rate rows: fromcurrency and tocurrency (currency references or ids),
     * date (Date) and rate (BigDecimal, units of tocurrency per one fromcurrency).
     */
    public static final String EXCHANGE_RATE_ENTITY = "fbp_exchangerate";

    private TmcBusinessBaseHelper() {
    }

    /**
     * The rate of the latest row for the currency pair dated on or before the given date, or null
     * when there is none. The org is not used for the look-up.
     */
    public static BigDecimal getExchangeRateNew(Long fromCurrencyId, Long toCurrencyId, Long orgId, Date date) {
        QFilter filter = new QFilter("fromcurrency", QCP.equals, fromCurrencyId)
                .and("tocurrency", QCP.equals, toCurrencyId)
                .and("date", QCP.less_equals, date);
        DynamicObjectCollection rows = QueryServiceHelper.query(EXCHANGE_RATE_ENTITY, "rate", filter.toArray(), "date desc");
        return rows.isEmpty() ? null : rows.get(0).getBigDecimal("rate");
    }
}
