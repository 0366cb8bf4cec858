/*
 * Tests SuretyBillHelper on data held in the in-memory DataStore. The areas covered are the annual
 * rate built from a reference rate and a float, the comparison of debt bill statuses with the
 * status stored on surety entries, the interest end date under head/tail rules, and the promise
 * rate and total surety money written back to letters of credit on append and release. The helpers
 * chain entry rows that point at a letter of credit and print decimals without trailing zeros, so
 * results compare as short strings.
 */
package kd.tmc.fbd.common.helper;

import static kd.tmc.fbd.common.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.*;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.*;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.*;
import kd.tmc.fbp.common.helper.*;

class SuretyBillHelperTest {

    /**
     * Currency ids 1 and 2 are the from/to keys of the exchange rate records that
     * creditWithHistory saves.
     */
    private static final DynamicObject CNY = obj("bd_currency", "id", 1L);
    private static final DynamicObject USD = obj("bd_currency", "id", 2L);
    private static final DynamicObject ORG = obj("bos_org", "id", 10L);

    @BeforeEach
    void clean() {
        DataStore.clear();
    }

    /**
     * Adds one row to the bill's "entry" collection with debt type lc_lettercredit and the
     * credit's key, applies the extra key/value pairs to that row and returns the bill itself, so
     * a release with two rows can be built by nesting calls.
     */
    static DynamicObject lcEntry(DynamicObject bill, DynamicObject lc, Object... kv) {
        set(set(bill.getDynamicObjectCollection("entry").addNew(), "debttype", "lc_lettercredit", "debtbillid", lc.getPkValue()), kv);
        return bill;
    }

    static String num(BigDecimal value) {
        // Stripping zeros makes 3.70 and 3.7 print alike, and toPlainString keeps a value such as
        // 1000 from printing in exponent form.
        return value.stripTrailingZeros().toPlainString();
    }

    static String rateAndTotal(DynamicObject lc) {
        return num(lc.getBigDecimal("promisrate")) + " " + num(lc.getBigDecimal("totalsuretymoney"));
    }

    @Test
    void dateYearRateIsReferenceRateWithFloatPoint() {
        // R1 has a single rate, 3.45, dated 2026-01-01.
        save(obj(MarketDataServiceHelper.REFER_RATE_ENTITY, "number", "R1", "date", d("2026-01-01"), "rate", n("3.45")));
        DynamicObject bill = obj("fbd_suretybill", "referencerate", obj("bd_referencerate", "id", 3L, "number", "R1"),
                "ratefloatpoint", n("25"));
        Function<String, String> rate = day -> num(SuretyBillHelper.getDateYearRate(bill, d(day)));
        // On 2026-02-15, 3.45 plus float point 25 gives 3.7, so 25 adds 0.25 percentage points; on
        // 2025-12-31, before the only R1 date, the rate is 0.
        assertEquals("3.7 0", rate.apply("2026-02-15") + " " + rate.apply("2025-12-31"));
        bill.set("ratesign", "-");
        // With sign "-" the float is subtracted: 3.45 - 0.25 = 3.2; with no sign it was added.
        assertEquals("3.2", rate.apply("2026-02-15"));
        bill.set("referencerate", null);
        assertEquals("0", rate.apply("2026-02-15"));
    }

    @Test
    void debtBillStatusIsComparedWithStoredOne() {
        // Each line holds debt entity, status field, stored value, entry surety status, expected
        // status and whether it matches; only creditstatus done_close on a credit, draftbillstatus
        // payoffed on a payable and bizstatus cancelled on a guarantee give settled, while
        // sendback and a field the type does not read give guaranting.
        String[] debts = {"lc_lettercredit creditstatus done_close guaranting settled false",
                "lc_lettercredit draftbillstatus payoffed guaranting guaranting true",
                "cdm_payablebill draftbillstatus payoffed settled settled true",
                "cdm_payablebill draftbillstatus sendback guaranting settled false",
                "cdm_payablebill creditstatus done_close settled guaranting false",
                "gm_letterofguarantee bizstatus cancelled guaranting settled false",
                "gm_letterofguarantee creditstatus done_close guaranting guaranting true"};
        DynamicObject surety = obj("fbd_suretybill");
        Map<Object, Pair<String, Boolean>> expected = new HashMap<>();
        for (String line : debts) {
            String[] p = line.split(" ");
            // The debt bill carries only the one status field, and its generated key becomes the
            // key of the expected map.
            Object id = save(obj(p[0], p[1], p[2])).getPkValue();
            set(surety.getDynamicObjectCollection("entry").addNew(), "debttype", p[0], "debtbillid", id, "suretystatus", p[3]);
            expected.put(id, Pair.of(p[4], Boolean.valueOf(p[5])));
        }
        save(surety);
        assertEquals(expected, SuretyBillHelper.getAndSetDebtBillStatus((Long) surety.getPkValue(), "fbd_suretybill"));
    }

    @Test
    void endIntDateIsDayBeforeUnlessTailCounts() {
        Date day = d("2026-05-20");
        // A null product and headnotail both end interest the day before; only headtail keeps the
        // day itself.
        assertEquals(d("2026-05-19"), SuretyBillHelper.getEndIntDate(null, day));
        assertEquals(d("2026-05-19"), SuretyBillHelper.getEndIntDate(obj("p", "intheadtailrule", "headnotail"), day));
        assertEquals(day, SuretyBillHelper.getEndIntDate(obj("p", "intheadtailrule", "headtail"), day));
    }

    /** USD credit, CNY surety; audited: appends of 50 CNY and 5 USD (x8), release of 30 CNY. */
    private static DynamicObject creditWithHistory() {
        // USD to CNY is 8 and CNY to USD is 0.125, so a USD append of 5 counts as 40 CNY in the
        // surety currency.
        save(obj(TmcBusinessBaseHelper.EXCHANGE_RATE_ENTITY, "fromcurrency", 2L, "tocurrency", 1L, "date", d("2020-01-01"), "rate", n("8")));
        save(obj(TmcBusinessBaseHelper.EXCHANGE_RATE_ENTITY, "fromcurrency", 1L, "tocurrency", 2L, "date", d("2020-01-01"), "rate", n("0.125")));
        DynamicObject lc = save(obj("lc_lettercredit", "currency", USD, "suretycur", CNY, "amount", n("1000"),
                "amountscaleupper", n("25"), "promisrate", n("20"), "suretymoney", n("300")));
        save(lcEntry(obj("fbd_surety_append", "billstatus", "C", "currency", CNY, "org", ORG), lc, "appendamt", n("50")));
        save(lcEntry(obj("fbd_surety_append", "billstatus", "C", "currency", USD, "org", ORG), lc, "appendamt", n("5")));
        // This append has billstatus A, and the expected totals show its 999 is not counted; only
        // the C bills are.
        save(lcEntry(obj("fbd_surety_append", "billstatus", "A", "currency", CNY, "org", ORG), lc, "appendamt", n("999")));
        save(lcEntry(obj("fbd_suretyreleasebill", "billstatus", "C", "currency", CNY, "org", ORG, "amount", n("30")), lc));
        return lc;
    }

    @Test
    void appendRaisesPromisRateAndTotal() {
        DynamicObject lc = creditWithHistory();
        DynamicObject append = lcEntry(obj("fbd_surety_append", "currency", USD, "org", ORG), lc, "appendamt", n("25"));
        // Total: 300 + 50 + 5×8 - 30 = 360 from history, plus 25 USD × 8 = 200, gives 560; rate:
        // the upper amount is 1000 × 1.25 = 1250 USD, and 25 / 1250 = 2%, so 20 rises to 22.
        assertEquals("22 560", rateAndTotal(SuretyBillHelper.getWriteBackDebit("append", append, true).get(0)));
        DynamicObject noSuretyCur = save(obj("lc_lettercredit", "currency", CNY, "amount", n("1000"),
                "amountscaleupper", n("0"), "promisrate", n("10"), "suretymoney", n("100")));
        append = lcEntry(obj("fbd_surety_append", "currency", CNY, "org", ORG), noSuretyCur, "appendamt", n("50"));
        // No surety currency and no scale: 50 / 1000 = 5% raises 10 to 15, and the total becomes
        // 100 + 50 = 150.
        assertEquals("15 150", rateAndTotal(SuretyBillHelper.getWriteBackDebit("append", append, true).get(0)));
    }

    @Test
    void releaseLowersTotalAndInitCreditStartsFromInitTotal() {
        DynamicObject lc = creditWithHistory();
        DynamicObject init = save(obj("lc_lettercredit", "currency", CNY, "suretycur", CNY, "promisrate", n("10"),
                "suretymoney", n("1"), "isinit", true, "creditno", "CN2"));
        // The audited init bill with the same credit number carries total 1000, which replaces the
        // credit's own suretymoney of 1 as the starting total.
        save(obj("lc_lettercredit_init", "creditno", "CN2", "billstatus", "C", "totalsuretymoney", n("1000")));
        save(lcEntry(obj("fbd_surety_append", "billstatus", "C", "currency", CNY, "org", ORG), init, "appendamt", n("60")));
        // One release of 5 USD (40 CNY) covers both credits, one row each.
        DynamicObject release = lcEntry(lcEntry(obj("fbd_suretyreleasebill", "currency", USD, "org", ORG, "amount", n("5")),
                lc), init);
        Map<Object, String> result = new HashMap<>();
        SuretyBillHelper.getWriteBackDebit("release", release, true)
                .forEach(o -> result.put(o.getPkValue(), rateAndTotal(o)));
        // The history credit goes from 360 - 40 to 320; the init credit goes from 1000 + 60 - 40
        // to 1020; both promise rates stay unchanged at 20 and 10.
        assertEquals("20 320", result.get(lc.getPkValue()));
        assertEquals("10 1020", result.get(init.getPkValue()));
        assertEquals(2, result.size());
    }
}
