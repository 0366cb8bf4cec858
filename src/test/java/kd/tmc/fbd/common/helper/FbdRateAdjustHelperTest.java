/*
 * Tests how FbdRateAdjustHelper.updateRateAdjustList rebuilds a surety bill's executed-rate rows.
 * It covers fixed rates, demand rates with no expiry, floating rates from reference-rate history,
 * hand-kept lists and missing reference data. Each case saves a bill, loads a copy, updates it
 * with a "hand" flag in the options map, and compares the rows as one string.
 */
package kd.tmc.fbd.common.helper;

import static kd.tmc.fbd.common.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.time.*;
import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.*;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.*;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.*;

class FbdRateAdjustHelperTest {

    @BeforeEach
    void clean() {
        DataStore.clear();
    }

    /**
     * Each argument is "number date rate", for example "LPR1Y 2026-04-01 3.5", and is saved as one
     * reference-rate record.
     */
    static void refRates(String... rows) {
        for (String row : rows) {
            String[] p = row.split(" ");
            SaveServiceHelper.save(new DynamicObject[] {obj(MarketDataServiceHelper.REFER_RATE_ENTITY,
                    "number", p[0], "date", d(p[1]), "rate", new BigDecimal(p[2]))});
        }
    }

    /**
     * Builds a floating bill for 2026-01-01 to 2027-01-01 with a 50 basis point spread, a 2.5
     * fixed rate, a 0.3 demand rate and reference rate LPR1Y. Sign and style vary per test.
     */
    static DynamicObject floatBill(String sign, String style) {
        return obj("fbd_suretybill", "interesttype", "float", "intdate", d("2026-01-01"),
                "expiredate", d("2027-01-01"), "rateadjuststyle", style, "ratesign", sign,
                "ratefloatpoint", new BigDecimal("50"), "interestrate", new BigDecimal("2.5"),
                "demandrate", new BigDecimal("0.3"), "referencerate", obj("bd_referencerate", "id", 7L, "number", "LPR1Y"));
    }

    /** Saves the bill, updates a loaded copy and gives its rows as "seq effectdate confirmdate rate". */
    static String run(DynamicObject bill, String hand) {
        SaveServiceHelper.save(new DynamicObject[] {bill});
        DynamicObject loaded = TmcDataServiceHelper.loadSingle(bill.getPkValue(), "fbd_suretybill");
        FbdRateAdjustHelper.updateRateAdjustList(loaded, Collections.singletonMap("hand", hand));
        return loaded.getDynamicObjectCollection("rateadjust_entry").stream().map(r -> r.get("seq") + " "
                + day(r.getDate("ra_effectdate")) + " " + day(r.getDate("ra_confirmdate")) + " "
                + r.getBigDecimal("ra_yearrate").stripTrailingZeros().toPlainString()).collect(Collectors.joining(", "));
    }

    static String day(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().toString();
    }

    @Test
    void fixedRateFromEarlierBizDateAndDemandRateWithoutExpiry() {
        DynamicObject fixed = set(floatBill(null, null), "interesttype", "fixed", "bizdate", d("2025-12-20"));
        fixed.getDynamicObjectCollection("rateadjust_entry").addNew().set("ra_effectdate", d("2025-01-01"));
        // The business date 2025-12-20 is earlier than the value date, and the single expected row
        // is dated 2025-12-20 at 2.5, replacing the entered 2025 row.
        assertEquals("1 2025-12-20 2025-12-20 2.5", run(fixed, null));

        DynamicObject noExpiry = set(floatBill("+", "deadline"), "expiredate", null, "bizdate", d("2026-01-05"));
        // Without an expiry date, the expected row uses the 0.3 demand rate from the value date.
        assertEquals("1 2026-01-01 2026-01-01 0.3", run(noExpiry, "false"));
    }

    @Test
    void floatDeadlineRateAddsRowPerChangeWithinTerm() {
        refRates("LPR1Y 2025-06-01 3.0", "LPR1Y 2026-02-01 3.0", "LPR1Y 2026-04-01 3.5", "LPR1Y 2026-06-01 3.5",
                "LPR1Y 2026-08-01 3.2", "LPR1Y 2027-01-01 4.0", "LPR5Y 2026-03-01 9.9");

        // With "+", the rows are 3.0+0.5=3.5 from the value date, 3.5+0.5=4 from 2026-04-01 and
        // 3.2+0.5=3.7 from 2026-08-01. Repeated rates on 2026-02-01 and 2026-06-01 add no row. The
        // 2027-01-01 change on the expiry date and the LPR5Y record are left out.
        assertEquals("1 2026-01-01 2026-01-01 3.5, 2 2026-04-01 2026-04-01 4, 3 2026-08-01 2026-08-01 3.7",
                run(floatBill("+", "deadline"), null));
        // With "-", the same changes give 2.5, 3 and 2.7.
        assertEquals("1 2026-01-01 2026-01-01 2.5, 2 2026-04-01 2026-04-01 3, 3 2026-08-01 2026-08-01 2.7",
                run(floatBill("-", "deadline"), null));
        // Without the deadline style, only the starting rate row is expected.
        assertEquals("1 2026-01-01 2026-01-01 3.5", run(floatBill("+", null), null));
    }

    @Test
    void handKeptListStaysAndEmptyHandListIsBuilt() {
        refRates("LPR1Y 2025-06-01 3.0");
        DynamicObject kept = floatBill("+", "deadline");
        set(kept.getDynamicObjectCollection("rateadjust_entry").addNew(), "ra_yearrate", new BigDecimal("9.9"),
                "ra_effectdate", d("2026-02-02"), "ra_confirmdate", d("2026-02-01"));
        // With hand "true", a non-empty list is left as entered, so its seq stays null.
        assertEquals("null 2026-02-02 2026-02-01 9.9", run(kept, "true"));
        // With hand "true" but no rows, the list is built as usual.
        assertEquals("1 2026-01-01 2026-01-01 3.5", run(floatBill("+", "deadline"), "true"));
        // With hand "false", the entered row is replaced by the built one.
        assertEquals("1 2026-01-01 2026-01-01 3.5", run(kept, "false"));
    }

    @Test
    void floatRateWithoutReferenceDataStops() {
        // Records accumulate across both passes. A record for another rate code, and then an LPR1Y
        // one dated after the value date, both give no starting rate and are expected to stop with
        // this message.
        for (String rate : new String[] {"LPR5Y 2025-01-01 3.0", "LPR1Y 2026-01-02 3.0"}) {
            refRates(rate);
            assertEquals("请维护基础资料应用下的参考利率数据。", assertThrows(KDBizException.class,
                    () -> run(floatBill("+", "deadline"), null)).getMessage());
        }
    }
}
