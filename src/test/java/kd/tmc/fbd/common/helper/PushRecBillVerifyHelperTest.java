/*
 * Tests the checks run before release and settle-interest bills push receipt bills. Each case
 * saves a deposit with a frozen flag and a linked bill with a status and one more field. It
 * compares the returned message with a resource entry, or with null for a pass.
 */
package kd.tmc.fbd.common.helper;

import static kd.tmc.fbd.common.TestData.*;
import static kd.tmc.fbd.common.helper.PushRecBillVerifyHelper.*;
import static kd.tmc.fbd.common.resource.FbdCommonResourceEnum.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.*;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.*;
import kd.tmc.fbd.common.resource.FbdCommonResourceEnum;

class PushRecBillVerifyHelperTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
    }

    static DynamicObject of(String entity, String status, String field, String value, boolean frozen) {
        return saved(entity, "billstatus", status, field, value, "suretybill", saved("fbd_suretybill", "isfinaccountfrozen", frozen));
    }

    static String msg(FbdCommonResourceEnum e) {
        return e == null ? null : e.loadKDString();
    }

    static void release(FbdCommonResourceEnum expected, String status, String source, boolean frozen) {
        assertEquals(msg(expected), verifySuretyReleaseBill(of("fbd_suretyrelease", status, "releasesource", source, frozen)));
    }

    static void settle(FbdCommonResourceEnum expected, String status, String type, boolean frozen) {
        assertEquals(msg(expected), verifySuretySettleIntBill(of("fbd_suretysettleint", status, "revenuetype", type, frozen)));
    }

    @Test
    void verifySuretyReleaseBillNeedsAuditedSuretySource() {
        // In order, not audited gives message 0, source repayall gives 1 and a frozen deposit
        // gives 2. An audited surety-source release on an unfrozen deposit passes.
        release(SuretyRelease2RecBillWriteBackService_0, "A", "repayall", true);
        release(SuretyRelease2RecBillWriteBackService_1, "C", "repayall", true);
        release(SuretyRelease2RecBillWriteBackService_2, "C", "surety", true);
        release(null, "C", "surety", false);
    }

    @Test
    void verifySuretySettleIntBillNeedsAuditedRevenue() {
        // Settle-interest bills reuse release messages 0 and 2 for not audited and frozen, and use
        // their own message for a type other than revenue.
        settle(SuretyRelease2RecBillWriteBackService_0, "A", "cost", true);
        settle(SuretySettleInt2RecBillWriteBackService_0, "C", "cost", true);
        settle(SuretyRelease2RecBillWriteBackService_2, "C", "revenue", true);
        settle(null, "C", "revenue", false);
    }
}
