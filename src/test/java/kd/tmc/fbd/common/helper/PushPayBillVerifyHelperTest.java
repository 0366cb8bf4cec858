/*
 * Tests the checks run before surety, release and append bills push payment bills. Each helper
 * saves bills with the given fields and runs the verify method. It expects the message of the
 * given resource entry, or null when the bill passes, and the order of cases shows which check
 * fires first.
 */
package kd.tmc.fbd.common.helper;

import static kd.tmc.fbd.common.TestData.*;
import static kd.tmc.fbd.common.helper.PushPayBillVerifyHelper.*;
import static kd.tmc.fbd.common.resource.FbdCommonResourceEnum.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.*;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.*;
import kd.tmc.fbd.common.resource.FbdCommonResourceEnum;

class PushPayBillVerifyHelperTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
    }

    static String msg(FbdCommonResourceEnum e) {
        return e == null ? null : e.loadKDString();
    }

    /**
     * The arguments are the expected entry, bill status, business status, frozen flag and source
     * id.
     */
    static void surety(FbdCommonResourceEnum expected, String status, String biz, boolean frozen, String eas) {
        assertEquals(msg(expected), verifySuretyBill(saved("fbd_suretybill", "billstatus", status, "bizstatus", biz, "isfinaccountfrozen", frozen, "eassrcid", eas)));
    }

    static void release(FbdCommonResourceEnum expected, String status, String source, boolean frozen, Object account) {
        DynamicObject surety = saved("fbd_suretybill", "isfinaccountfrozen", frozen, "settleaccount", account);
        assertEquals(msg(expected), verifySuretyReleaseBill(saved("fbd_suretyrelease", "billstatus", status, "releasesource", source, "suretybill", surety)));
    }

    static void append(FbdCommonResourceEnum expected, String status, boolean frozen) {
        DynamicObject surety = saved("fbd_suretybill", "isfinaccountfrozen", frozen);
        assertEquals(msg(expected), verifySuretyAppendBill(saved("fbd_suretyappend", "billstatus", status, "suretybill", surety)));
    }

    @Test
    void verifySuretyBillChecksInOrder() {
        // Not audited gives message 0, a business status other than suretydone gives 1, a frozen
        // account gives 3 and a non-empty source id gives 4. Only an audited, done, unfrozen bill
        // with an empty source id passes.
        surety(Surety2PayBillWriteBackService_0, "A", "saved", true, "E1");
        surety(Surety2PayBillWriteBackService_1, "C", "saved", true, "E1");
        surety(Surety2PayBillWriteBackService_3, "C", "suretydone", true, "E1");
        surety(Surety2PayBillWriteBackService_4, "C", "suretydone", false, "E1");
        surety(null, "C", "suretydone", false, "");
    }

    @Test
    void verifySuretyReleaseBillNeedsAuditedRepayAll() {
        // Not audited gives 0 and a source other than repayall gives 2. An unfrozen deposit with
        // no settlement account gives 3, while a frozen one, or one with account 5, passes.
        release(SuretyRelease2PayBillWriteBackService_0, "A", "repayall", true, null);
        release(SuretyRelease2PayBillWriteBackService_2, "C", "surety", true, null);
        release(SuretyRelease2PayBillWriteBackService_3, "C", "repayall", false, null);
        release(null, "C", "repayall", true, null);
        release(null, "C", "repayall", false, 5L);
    }

    @Test
    void verifySuretyAppendBillNeedsAuditedUnfrozen() {
        // Append bills need status C and an unfrozen deposit; a frozen deposit gives message 2.
        append(SuretyAppend2PayBillWriteBackService_0, "A", true);
        append(SuretyAppend2PayBillWriteBackService_2, "C", true);
        append(null, "C", false);
    }
}
