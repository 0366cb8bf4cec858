/*
 * Tests SuretyHelper on bills built in memory and on records kept in the in-memory DataStore. Most
 * tests run the release-interest calculations, calcReleaseIntNew and calcReleaseInt, on a release
 * of 100000 taken from a surety that starts on 2024-01-01, and check each interest line's rate,
 * start date, days and amount. The rest cover tab visibility on the form and the write-back of
 * surety flags to debt, credit and business bills. Each test starts from a cleared store.
 */
package kd.tmc.fbd.common.helper;

import static kd.tmc.fbd.common.TestData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.SimpleDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.SimpleFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;

class SuretyHelperTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
    }

    private static DynamicObject load(DynamicObject o) {
        // Reloads by key and entity name, so assertions read what was stored rather than the
        // object the test still holds.
        return BusinessDataServiceHelper.loadSingle(o.getPkValue(), o.getDataEntityType().getName());
    }

    /** Surety from 2024-01-01 on basis 360; release of 100000 at demand 0.35 and contract 2. */
    private static DynamicObject release(String intType, String expire, String releaseDate) {
        // Rates are percentages per year over a 360-day basis; interesttype is "fixed" or "float".
        DynamicObject surety = obj("fbd_suretybill", "intdate", d("2024-01-01"), "expiredate", d(expire),
                "basis", "360", "interesttype", intType);
        // The release carries a demand rate of 0.35 and a contract rate of 2, both as percentages.
        return obj("fbd_suretyreleasebill", "suretybill", surety, "releasedate", d(releaseDate),
                "amount", n("100000"), "currency", obj("bd_currency", "id", 1L),
                "demandrate", n("0.35"), "interestrate", n("2"));
    }

    private static DynamicObject product(String profitType, String htRule) {
        // Saves a surety product with "carry" rounding and the given profit type and head/tail
        // rule; bills point at it by id only.
        return saved("fbd_investmodel_surety", "introundrule", "carry", "intcalmethod", "totalcallint",
                "intheadtailrule", htRule, "profittype", profitType);
    }

    private static void assertLine(IntBillDetailInfo line, String rate, String begin, int days, String amount) {
        // The rate is compared with compareTo, so 3.20 matches 3.2; the amount uses equals, so its
        // scale must match too (97.22 is not 97.220).
        assertEquals(0, n(rate).compareTo(line.getRate()));
        assertEquals(d(begin), line.getBeginDate());
        assertEquals(days, line.getDays());
        assertEquals(n(amount), line.getAmount());
    }

    @Test
    void calcReleaseIntNewBeforeExpiryUsesDemandRate() {
        // 2024-01-01 to 2024-04-10 is 31+29+31+9 = 100 days; before expiry the demand rate
        // applies, so 100000 × 0.35% × 100 / 360 = 97.2222 becomes 97.22, and interest ends the
        // day before release.
        IntBillInfo info = SuretyHelper.calcReleaseIntNew(release("fixed", "2024-12-31", "2024-04-10"));
        assertEquals(n("97.22"), info.getAmount());
        assertEquals(1, info.getDetails().size());
        assertLine(info.getDetails().get(0), "0.35", "2024-01-01", 100, "97.22");
        assertEquals(d("2024-04-09"), info.getEndDate());
    }

    @Test
    void calcReleaseIntNewOnExpiryUsesFixedRate() {
        // Released on the expiry date, the contract rate applies: 100000 × 2% × 100 / 360 =
        // 555.5556, which becomes 555.56.
        IntBillInfo info = SuretyHelper.calcReleaseIntNew(release("fixed", "2024-04-10", "2024-04-10"));
        assertEquals(n("555.56"), info.getAmount());
        assertLine(info.getDetails().get(0), "2", "2024-01-01", 100, "555.56");
    }

    @Test
    void calcReleaseIntNewAfterExpiryAddsOverduePartAtDemandRate() {
        // The fixed part runs to expiry (100 days, 555.56); the 30 days from 2024-04-10 to
        // 2024-05-10 earn 100000 × 0.35% × 30 / 360 = 29.17, for 584.73 in total; here the end
        // date is the release date itself.
        IntBillInfo info = SuretyHelper.calcReleaseIntNew(release("fixed", "2024-04-10", "2024-05-10"));
        assertEquals(2, info.getDetails().size());
        assertLine(info.getDetails().get(0), "2", "2024-01-01", 100, "555.56");
        assertLine(info.getDetails().get(1), "0.35", "2024-04-10", 30, "29.17");
        assertEquals(n("584.73"), info.getAmount());
        assertEquals(d("2024-05-10"), info.getEndDate());
    }

    @Test
    void calcReleaseIntNewFloatRateSplitsOnSavedReferenceRates() {
        // LPR1Y changes on 2024-03-01, inside the term, and again on 2024-06-01, after the
        // 2024-05-01 expiry.
        saved(MarketDataServiceHelper.REFER_RATE_ENTITY, "number", "LPR1Y", "date", d("2023-12-20"), "rate", n("3.45"));
        saved(MarketDataServiceHelper.REFER_RATE_ENTITY, "number", "LPR1Y", "date", d("2024-03-01"), "rate", n("3.95"));
        saved(MarketDataServiceHelper.REFER_RATE_ENTITY, "number", "LPR1Y", "date", d("2024-06-01"), "rate", n("5"));
        DynamicObject bill = release("float", "2024-05-01", "2024-05-01");
        DynamicObject surety = bill.getDynamicObject("suretybill");
        surety.set("referencerate", obj("bd_referencerate", "id", 9L, "number", "LPR1Y"));
        surety.set("ratesign", "-");
        // With "-" and 25 points the rates become 3.45 - 0.25 = 3.20 and 3.95 - 0.25 = 3.70.
        surety.set("ratefloatpoint", n("25"));

        IntBillInfo info = SuretyHelper.calcReleaseIntNew(bill);
        assertEquals(2, info.getDetails().size());
        // Jan-Feb is 60 days at 3.20%: 100000 × 0.032 × 60 / 360 = 533.33; 2024-03-01 to
        // 2024-05-01 is 61 days at 3.70%: 626.94; the sum is 1160.27.
        assertLine(info.getDetails().get(0), "3.20", "2024-01-01", 60, "533.33");
        assertLine(info.getDetails().get(1), "3.70", "2024-03-01", 61, "626.94");
        assertEquals(n("1160.27"), info.getAmount());

        // Released after expiry, the 61 days from 2024-05-01 earn 100000 × 0.35% × 61 / 360 =
        // 59.31 at the demand rate, so the 2024-06-01 rate of 5 is not used; the total is 1160.27
        // + 59.31 = 1219.58.
        bill.set("releasedate", d("2024-07-01"));
        info = SuretyHelper.calcReleaseIntNew(bill);
        assertEquals(3, info.getDetails().size());
        assertLine(info.getDetails().get(2), "0.35", "2024-05-01", 61, "59.31");
        assertEquals(n("1219.58"), info.getAmount());

        bill.set("releasedate", d("2024-05-01"));
        // SHIBOR has no saved rates, so the error names the reference rate and the span from
        // interest date to release date.
        surety.set("referencerate", obj("bd_referencerate", "id", 8L, "number", "SHIBOR"));
        KDBizException e = assertThrows(KDBizException.class, () -> SuretyHelper.calcReleaseIntNew(bill));
        assertEquals("请维护参考利率SHIBOR在2024/01/01至2024/05/01的数据。", e.getMessage());
    }

    @Test
    void calcReleaseIntNewTakesHeadTailRuleAndRoundingFromProduct() {
        DynamicObject bill = release("fixed", "2024-12-31", "2024-04-10");
        Object productId = product("cash", "headtail").getPkValue();
        bill.getDynamicObject("suretybill").set("productfactory", obj("fbd_investmodel_surety", "id", productId));
        IntBillInfo info = SuretyHelper.calcReleaseIntNew(bill);
        // Counting head and tail gives 101 days: 100000 × 0.35% × 101 / 360 = 98.1944, and the
        // product's "carry" rounding turns it into 98.20 rather than 98.19; the end date is now
        // the release date.
        assertLine(info.getDetails().get(0), "0.35", "2024-01-01", 101, "98.20");
        assertEquals(d("2024-04-10"), info.getEndDate());
    }

    @Test
    void calcReleaseIntNewGivesZeroWhenReleasedOnOrBeforeStart() {
        // A release on the interest date, or before it, gives zero and no lines.
        for (String date : new String[]{"2024-01-01", "2023-12-01"}) {
            IntBillInfo info = SuretyHelper.calcReleaseIntNew(release("fixed", "2024-12-31", date));
            assertEquals(BigDecimal.ZERO, info.getAmount());
            assertTrue(info.getDetails().isEmpty());
        }
    }

    @Test
    void calcReleaseIntNewRejectsTotalAboveRateMax() {
        DynamicObject bill = release("fixed", "2024-12-31", "2024-04-10");
        // 10^14 at 36% for 100 days on basis 360 gives 10^13, which equals RATE_MAX and passes;
        // adding 10 to the amount gives 10^13 + 1 and is rejected.
        bill.set("demandrate", n("36"));
        bill.set("amount", n("100000000000000"));
        assertEquals(0, SuretyHelper.RATE_MAX.compareTo(SuretyHelper.calcReleaseIntNew(bill).getAmount()));
        bill.set("amount", n("100000000000010"));
        KDBizException e = assertThrows(KDBizException.class, () -> SuretyHelper.calcReleaseIntNew(bill));
        assertEquals("测算未来收益值过大，请检查。", e.getMessage());
    }

    @Test
    void calcReleaseIntGivesZeroWithoutSurety() {
        // A release with no surety bill gives zero and no lines, instead of failing.
        IntBillInfo info = SuretyHelper.calcReleaseInt(obj("fbd_suretyreleasebill", "releasedate", d("2024-04-10")));
        assertEquals(BigDecimal.ZERO, info.getAmount());
        assertTrue(info.getDetails().isEmpty());
    }

    @Test
    void calcReleaseIntAfterExpirySplitsFixedAndDemandLines() {
        // calcReleaseInt keeps six decimals (555.555556 + 29.166667 = 584.722223), and unlike
        // calcReleaseIntNew it ends each line and the whole result on the day before: 2024-04-09
        // for the fixed line and 2024-05-09 overall.
        IntBillInfo info = SuretyHelper.calcReleaseInt(release("fixed", "2024-04-10", "2024-05-10"));
        assertEquals(2, info.getDetails().size());
        assertLine(info.getDetails().get(0), "2", "2024-01-01", 100, "555.555556");
        assertEquals(d("2024-04-09"), info.getDetails().get(0).getEndDate());
        assertLine(info.getDetails().get(1), "0.35", "2024-04-10", 30, "29.166667");
        assertEquals(n("584.722223"), info.getAmount());
        assertEquals(d("2024-05-09"), info.getEndDate());
    }

    @Test
    void calcReleaseIntTakesHeadTailRuleOnlyFromCashProduct() {
        DynamicObject bill = release("fixed", "2024-12-31", "2024-04-10");
        DynamicObject product = product("cash", "headtail");
        bill.getDynamicObject("suretybill").set("productfactory", obj("fbd_investmodel_surety", "id", product.getPkValue()));
        IntBillInfo info = SuretyHelper.calcReleaseInt(bill);
        // The cash product's headtail rule gives 101 days; rounding up at six decimals turns
        // 98.1944444 into 98.194445.
        assertLine(info.getDetails().get(0), "0.35", "2024-01-01", 101, "98.194445");

        product.set("profittype", "fixedterm");
        // The bill holds only the product id, so the new profit type has to be saved before the
        // next call sees it; under fixedterm the rule is ignored, giving 100 days and 97.222223.
        SaveServiceHelper.save(new DynamicObject[]{product});
        info = SuretyHelper.calcReleaseInt(bill);
        assertLine(info.getDetails().get(0), "0.35", "2024-01-01", 100, "97.222223");
    }

    @Test
    void showEntryPicksCreditOrDebtTab() {
        // A limit-surety variety shows the credit tab; a debt variety shows the debt tab unless it
        // already has an entry_credit row; the two tabs always take opposite visibility.
        DynamicObject debt = obj("fbd_suretybill", "investvarieties", obj("fbd_investvarieties", "id", 1L, "islimitsurety", false));
        DynamicObject limit = obj("fbd_suretybill", "investvarieties", obj("fbd_investvarieties", "id", 2L, "islimitsurety", true));
        DynamicObject debtWithCredit = obj("fbd_suretybill", "investvarieties", debt.getDynamicObject("investvarieties"));
        debtWithCredit.getDynamicObjectCollection("entry_credit").addNew().set("creditbillid", 5L);
        for (Object[] c : new Object[][]{{debt, false}, {limit, true}, {debtWithCredit, true}}) {
            SimpleFormView view = new SimpleFormView();
            SuretyHelper.showEntry(view, new SimpleDataModel((DynamicObject) c[0]));
            assertEquals(c[1], view.isVisible("fs_creditinfo"));
            assertEquals(!(Boolean) c[1], view.isVisible("fs_debtinfo"));
        }
    }

    @Test
    void writeBackIsSuretyFlagsAddedAndDroppedDebts() {
        // kept and dropped start flagged, added starts unflagged, and the payable has no issurety
        // value at all.
        DynamicObject kept = saved("lc_lettercredit", "issurety", true);
        DynamicObject dropped = saved("lc_lettercredit", "issurety", true);
        DynamicObject added = saved("lc_lettercredit", "issurety", false);
        DynamicObject payable = saved("cdm_payablebill");
        DynamicObject surety = obj("fbd_suretybill", "investvarieties", obj("fbd_investvarieties", "id", 1L));
        for (DynamicObject lc : new DynamicObject[]{kept, dropped}) {
            DynamicObject row = surety.getDynamicObjectCollection("entry").addNew();
            row.set("debtbillid", lc.getPkValue());
            row.set("debttype", "lc_lettercredit");
        }
        SaveServiceHelper.save(new DynamicObject[]{surety});

        // The reloaded copy plays the edited form, compared against the saved surety: row 1
        // (dropped) is removed, and added and the payable are appended.
        DynamicObject form = load(surety);
        form.getDynamicObjectCollection("entry").remove(1);
        for (DynamicObject bill : new DynamicObject[]{added, payable}) {
            DynamicObject row = form.getDynamicObjectCollection("entry").addNew();
            row.set("debtbillid", bill.getPkValue());
            row.set("debttype", bill.getDataEntityType().getName());
        }
        Map<String, List<Long>> on = new HashMap<>();
        Map<String, List<Long>> off = new HashMap<>();
        // writeBackIsSurety fills the on and off maps with ids per entity, and writeBackToDB then
        // stores the flags; kept is in neither map, and the payable gets no entry and stays null.
        SuretyHelper.writeBackIsSurety(form, on, off);
        SuretyHelper.writeBackToDB(on, off);

        assertEquals(Collections.singletonMap("lc_lettercredit", Collections.singletonList((Long) added.getPkValue())), on);
        assertEquals(Collections.singletonMap("lc_lettercredit", Collections.singletonList((Long) dropped.getPkValue())), off);
        assertTrue(load(added).getBoolean("issurety"));
        assertFalse(load(dropped).getBoolean("issurety"));
        assertTrue(load(kept).getBoolean("issurety"));
        assertNull(load(payable).get("issurety"));
    }

    @Test
    void writeBackIsSuretyComparesCreditRowsOfLimitSurety() {
        DynamicObject dropped = saved("cfm_creditlimit", "issurety", true);
        DynamicObject added = saved("cfm_creditlimit");
        DynamicObject surety = obj("fbd_suretybill", "investvarieties", obj("fbd_investvarieties", "id", 2L, "islimitsurety", true));
        // For a limit surety the entry_credit rows, holding the credit object itself, are compared
        // instead of debt rows; each credit is listed twice here.
        surety.getDynamicObjectCollection("entry_credit").addNew().set("creditbillid", dropped);
        surety.getDynamicObjectCollection("entry_credit").addNew().set("creditbillid", dropped);
        SaveServiceHelper.save(new DynamicObject[]{surety});

        DynamicObject form = load(surety);
        form.getDynamicObjectCollection("entry_credit").clear();
        form.getDynamicObjectCollection("entry_credit").addNew().set("creditbillid", added);
        form.getDynamicObjectCollection("entry_credit").addNew().set("creditbillid", added);
        Map<String, List<Long>> on = new HashMap<>();
        Map<String, List<Long>> off = new HashMap<>();
        SuretyHelper.writeBackIsSurety(form, on, off);
        SuretyHelper.writeBackToDB(on, off);

        assertTrue(load(added).getBoolean("issurety"));
        assertFalse(load(dropped).getBoolean("issurety"));
    }

    @Test
    void writeBackToBizBillSetsSuretyInput() {
        DynamicObject apply = obj("cdm_payablebill_ap_manual");
        apply.getDynamicObjectCollection("entryentity").addNew().set("entry_suretyamount", n("500"));
        apply.getDynamicObjectCollection("entryentity").addNew();
        SaveServiceHelper.save(new DynamicObject[]{apply});
        DynamicObject payable = saved("cdm_payablebill");
        DynamicObject surety = obj("fbd_suretybill");
        for (DynamicObject bill : new DynamicObject[]{apply, payable}) {
            DynamicObject row = surety.getDynamicObjectCollection("entry").addNew();
            row.set("debtbillid", bill.getPkValue());
            row.set("debttype", bill.getDataEntityType().getName());
        }

        // With true, only the apply row that carries a surety amount (500) gets suretyinput, the
        // empty row stays unset, and the payable is flagged on its header.
        SuretyHelper.writeBackToBizBill(new DynamicObject[]{surety}, true);

        DynamicObject applyInDb = load(apply);
        assertTrue(applyInDb.getDynamicObjectCollection("entryentity").get(0).getBoolean("suretyinput"));
        assertNull(applyInDb.getDynamicObjectCollection("entryentity").get(1).get("suretyinput"));
        assertTrue(load(payable).getBoolean("suretyinput"));
    }
}
