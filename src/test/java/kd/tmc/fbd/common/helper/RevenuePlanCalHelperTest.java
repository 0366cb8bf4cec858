/*
 * Tests RevenuePlanCalHelper against the in-memory store. The base bill is 1,000,000 at 3.6% fixed
 * from 2026-01-01 to 2026-07-01 on a 360 basis, and it starts with a revenue row of 1 and a rate
 * row of 10 that the calculation must replace. Settle-interest and accrual bills are saved beside
 * it, the plan is computed for a given trigger entity, and the reloaded rows and sub-rows are
 * compared as strings.
 */
package kd.tmc.fbd.common.helper;

import static kd.tmc.fbd.common.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.time.*;
import java.util.*;
import java.util.stream.*;

import org.junit.jupiter.api.*;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.*;
import kd.tmc.fbp.common.helper.*;

class RevenuePlanCalHelperTest {

    @BeforeEach
    void clean() {
        DataStore.clear();
    }

    static DynamicObject bill(Object... extra) {
        DynamicObject b = obj("fbd_suretybill", "billno", "SB1", "amount", new BigDecimal("1000000"),
                "intdate", d("2026-01-01"), "expiredate", d("2026-07-01"), "basis", "360",
                "interesttype", "fixed", "interestrate", new BigDecimal("3.6"), "revenueway", "revenue");
        // Stale rows that each calculation has to replace.
        b.getDynamicObjectCollection("revenue_entry").addNew().set("revenuecalamount", BigDecimal.ONE);
        b.getDynamicObjectCollection("rateadjust_entry").addNew().set("ra_yearrate", BigDecimal.TEN);
        // Extra fields are applied after the defaults, so they override them.
        return save(set(b, extra));
    }

    static DynamicObject calc(DynamicObject bill, String entity) {
        // The entity argument names the trigger, while the result is always reloaded as a surety
        // bill.
        RevenuePlanCalHelper.calRevenuePlan((Long) bill.getPkValue(), entity, new HashMap<>());
        return TmcDataServiceHelper.loadSingle(bill.getPkValue(), "fbd_suretybill");
    }

    /** A settle-interest bill of SB1, dated the day after its end: "billstatus end revenuetype amount principal". */
    static void settle(String line) {
        // Fields are read by position. For example, "C 2026-02-28 revenue 2800 300000" makes an
        // audited bill ending 2026-02-28, dated 2026-03-01, with 2800 of interest on 300000
        // principal.
        String[] p = line.split(" ");
        Date end = d(p[1]);
        BigDecimal amt = new BigDecimal(p[3]);
        // Loan number SB1 links these bills to the test bill.
        DynamicObject s = obj("fbd_surety_settleint", "loanbillno", "SB1", "billstatus", p[0], "datasource", "settleint",
                "bizdate", d(LocalDate.parse(p[1]).plusDays(1).toString()), "expiredate", end, "prestenddate", end,
                "revenuetype", p[2], "actpreinstamt", amt);
        set(s.getDynamicObjectCollection("entrys").addNew(), "instenddate", end, "instdays", 30, "rate",
                new BigDecimal("3.6"), "instprincipalamt", new BigDecimal(p[4]), "ratetrandays", 365, "instamt", amt);
        save(s);
    }

    static String fmt(DynamicObject o, String... fields) {
        // Dates print as ISO local days and decimals without trailing zeros; anything else goes
        // through String.valueOf, so null prints "null".
        return Stream.of(fields).map(o::get).map(v -> v instanceof Date
                ? ((Date) v).toInstant().atZone(ZoneId.systemDefault()).toLocalDate().toString()
                : v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v))
                .collect(Collectors.joining(" "));
    }

    /** Rows "seq revenueseq date amount type state", each followed by its sub-rows. */
    static List<String> plan(DynamicObject bill) {
        List<String> out = new ArrayList<>();
        for (DynamicObject r : bill.getDynamicObjectCollection("revenue_entry")) {
            out.add(fmt(r, "seq", "revenueseq", "revenuedate", "revenuecalamount", "revenuetype", "revenuestate"));
            for (DynamicObject s : r.getDynamicObjectCollection("revenue_subentry")) {
                out.add("- " + fmt(s, "startdate", "enddate", "days", "finamount", "eplanrevenue", "convertdays", "erevenueamount"));
            }
        }
        return out;
    }

    @Test
    void noRevenueBillIsClearedAndSaved() {
        DynamicObject saved = calc(bill("revenueway", "norevenue"), "fbd_suretybill");
        // A no-revenue bill is expected to end with both lists empty and no future amount.
        assertEquals("[] [] null", fmt(saved, "revenue_entry", "rateadjust_entry", "prefutureamt"));
    }

    @Test
    void fixedRateBillGetsOnePlannedRow() {
        DynamicObject saved = calc(bill(), "fbd_suretybill");
        // 1,000,000 × 3.6% × 181/360 = 18100 for 2026-01-01 to 2026-06-30 (181 days), in one
        // not-done row dated at expiry.
        assertEquals(Arrays.asList("1 1 2026-07-01 18100 revenue notdone",
                "- 2026-01-01 2026-06-30 181 1000000 3.6 360 18100"), plan(saved));
        // The rate list is rebuilt to the single 3.6 rate.
        assertEquals("18100 3.6", fmt(saved, "prefutureamt", "rateadjust_entry.ra_yearrate"));
    }

    @Test
    void floatRateBillIsPlannedPerRateChange() {
        // The 2025-12-01 record covers the start, giving 3 + 0.5 = 3.5; the 2026-04-01 change
        // gives 3.5 + 0.5 = 4.
        save(obj(MarketDataServiceHelper.REFER_RATE_ENTITY, "number", "R1", "date", d("2025-12-01"), "rate", new BigDecimal("3")));
        save(obj(MarketDataServiceHelper.REFER_RATE_ENTITY, "number", "R1", "date", d("2026-04-01"), "rate", new BigDecimal("3.5")));
        DynamicObject saved = calc(bill("interesttype", "float", "referencerate", obj("bd_referencerate", "id", 5L,
                "number", "R1"), "rateadjuststyle", "deadline", "ratefloatpoint", new BigDecimal("50")), "fbd_suretybill");
        // 1,000,000 × 3.5% × 90/360 = 8750 and 1,000,000 × 4% × 91/360 = 10111.11, which total
        // 18861.11.
        assertEquals(Arrays.asList("1 1 2026-07-01 18861.11 revenue notdone",
                "- 2026-01-01 2026-03-31 90 1000000 3.5 360 8750",
                "- 2026-04-01 2026-06-30 91 1000000 4 360 10111.11"), plan(saved));
        assertEquals("18861.11", fmt(saved, "prefutureamt"));
    }

    @Test
    void settledBillsComeFirstThenThePlannedRest() {
        settle("C 2026-02-28 revenue 2800 300000");
        settle("C 2026-01-31 revenue 3100 400000");
        // This bill is unaudited, so it is not expected in the plan.
        settle("A 2026-03-31 revenue 9999 1");
        // This bill belongs to another loan number, so it is also left out.
        save(obj("fbd_surety_settleint", "loanbillno", "SB2", "billstatus", "C", "datasource", "settleint"));
        DynamicObject b = bill();
        // Settled rows come first in end-date order, each dated the day after its end and marked
        // done with its own amount. The planned row follows and still starts at the value date.
        assertEquals(Arrays.asList("1 1 2026-02-01 3100 revenue done", "- null 2026-01-31 30 400000 3.6 365 3100",
                "2 2 2026-03-01 2800 revenue done", "- null 2026-02-28 30 300000 3.6 365 2800",
                "3 3 2026-07-01 18100 revenue notdone", "- 2026-01-01 2026-06-30 181 1000000 3.6 360 18100"),
                plan(calc(b, "fbd_suretybill")));

        // After a third audited settlement, six entries are expected, with settled row 3 at index
        // 4; that is three settled rows, each with one sub-row.
        settle("C 2026-03-31 revenue 2700 300000");
        List<String> full = plan(calc(b, "fbd_suretybill"));
        assertEquals(6, full.size());
        assertEquals("3 3 2026-04-01 2700 revenue done", full.get(4));
    }

    @Test
    void settleIntTriggerSetsEndDateAndTotal() {
        settle("C 2026-02-28 revenue 5000 100000");
        settle("C 2026-03-31 revenue 9000 100000");
        settle("C 2026-05-31 other 1000 100000");
        settle("A 2026-06-15 revenue 7777 100000");
        // endinstdate is the latest audited revenue-type end, 2026-03-31. totalamount 15000 = 5000
        // + 9000 + 1000 counts the other-type bill but not the unaudited 7777. prefutureamt 9200 =
        // 1,000,000 × 3.6% × 92/360.
        DynamicObject saved = calc(bill(), "fbd_surety_settleint");
        assertEquals("2026-03-31 15000 9200", fmt(saved, "endinstdate", "totalamount", "prefutureamt"));
        // Three settled rows and their sub-rows fill indexes 0 to 5, so planned row 4 sits at 6
        // and its sub-row at 7.
        assertEquals(Arrays.asList("4 4 2026-07-01 9200 revenue notdone",
                "- 2026-03-31 2026-06-30 92 1000000 3.6 360 9200"), plan(saved).subList(6, 8));
    }

    @Test
    void latestAuditedPreIntEndDateIsWrittenBack() {
        DynamicObject s1 = bill();
        DynamicObject s2 = bill("endpreinstdate", d("2025-12-31"));
        // Each entry is "end status datasource operatetype writeoffstatus" for an accrual bill
        // linked to s1.
        String[] preints = {"2026-01-31 C preint preint n", "2026-02-28 C preint preint n",
                "2026-03-31 C preint preint redwriteoff", "2026-04-30 A preint preint n",
                "2026-05-31 C settleint preint n", "2026-06-30 C preint other n"};
        for (String line : preints) {
            String[] p = line.split(" ");
            DynamicObject pre = obj("fbd_surety_preint", "sourcebillid", s1.getPkValue(), "billstatus", p[1],
                    "datasource", p[2], "operatetype", p[3], "writeoffstatus", p[4], "prestenddate", d(p[0]));
            set(pre.getDynamicObjectCollection("entrys").addNew(), "instenddate", d(p[0]));
            save(pre);
        }
        // Only audited preint-source, preint-type rows without a red reversal count, so 2026-02-28
        // is expected for s1. s2 has no accrual bills, and its 2025-12-31 is expected to become
        // null.
        RevenuePlanCalHelper.writeBackLastPreIntDate(new HashSet<>(Arrays.asList(s1.getPkValue(), s2.getPkValue())));
        assertEquals("2026-02-28 null", Stream.of(s1, s2).map(s -> fmt(TmcDataServiceHelper.loadSingle(s.getPkValue(),
                "fbd_suretybill"), "endpreinstdate")).collect(Collectors.joining(" ")));
    }
}
