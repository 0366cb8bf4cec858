/*
 * Rebuilds the revenue plan of a surety bill. calRevenuePlan loads the bill and rewrites its
 * revenue rows from audited settle-interest bills. While settled principal stays below the bill
 * amount, it appends future rows computed by SuretyIntCalcHelper, then saves once at the end.
 * Realized rows come first because the entry collection is cleared before they are added, and
 * planned rows continue their numbering. interestBillDo and preInterestBillDo only set date and
 * total fields on the in-memory bill and leave saving to the caller, as writeBackLastPreIntDate
 * does for the pre-interest end date across many bills.
 */
package kd.tmc.fbd.common.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbd.common.enums.IntDataSource;
import kd.tmc.fbd.common.enums.PreIntOperateTypeEnum;
import kd.tmc.fbd.common.enums.RevenueStatEnum;
import kd.tmc.fbd.common.enums.RevenueTypeEnum;
import kd.tmc.fbd.common.enums.RevenueWayEnum;
import kd.tmc.fbd.common.enums.WriteOffStatusEnum;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * <p>@Description:收益计划计算</p>
 */
public class RevenuePlanCalHelper {

    /**
     * Fields loaded for each settle-interest bill by getSettleIntBill; every entrys column that
     * dealRealRevenuePartWriteBack copies into a revenue sub-row has to be listed here.
     */
    private static final String SURETY_SETTLE_INT_PROP = "id,actpreinstamt,revenuetype,prestenddate"
            + ",bizdate,entrys.inststartdate,entrys.instenddate,entrys.instdays,entrys.instprincipalamt"
            + ",entrys.rate,entrys.ratetrandays,entrys.instamt";

    /**
     * 计算收益计划
     * @param suretyBillId 保函id
     * @param entity 触发计算的实体标识
     * @param operationVariable 操作参数
     */
    public static void calRevenuePlan(Long suretyBillId, String entity, Map<String, String> operationVariable) {
        // A missing bill ends the call before anything is changed or saved.
        DynamicObject suretyBill = TmcDataServiceHelper.loadSingle(suretyBillId, "fbd_suretybill");
        if (EmptyUtil.isEmpty(suretyBill)) {
            return;
        }
        // 无收益保函，清空所有计划，并返回，
        if (RevenueWayEnum.NOREVENUE.getValue().equals(suretyBill.getString("revenueway"))) {
            // For a no-revenue bill, both the plan rows and the rate-adjust rows are emptied and
            // saved at once. The settle-interest summary and the plan calculation are skipped.
            suretyBill.getDynamicObjectCollection("revenue_entry").clear();
            suretyBill.getDynamicObjectCollection("rateadjust_entry").clear();
            SaveServiceHelper.save(suretyBill.getDataEntityType(), new DynamicObject[] {suretyBill});
            return;
        }

        // 由利息结息单触发时，更新保函 期末计息日、计息总金额
        if ("fbd_surety_settleint".equals(entity)) {
            // Only a settle-interest trigger refreshes endinstdate and totalamount; any other
            // trigger keeps the values already stored on the bill.
            interestBillDo(suretyBill);
        }
        // 每次均构建全新的计划
        DynamicObjectCollection revenueEntries = suretyBill.getDynamicObjectCollection("revenue_entry");
        // Clearing first lets dealRealRevenuePartWriteBack number realized rows from 1 and lets
        // suretyBillWriteBack continue from the resulting size; otherwise the stale rows would
        // stay ahead of the new ones.
        revenueEntries.clear();
        // 回写已结息部分，已结息本金未达到保函金额时返回true
        boolean noRelease = dealRealRevenuePartWriteBack(suretyBill);
        // 根据不同的操作修改利率变更列表
        FbdRateAdjustHelper.updateRateAdjustList(suretyBill, operationVariable);

        // The rate list is updated before callIntPlan, so the plan is computed from the bill as
        // already adjusted. When settled principal has reached the bill amount, no planned rows
        // are added and prefutureamt keeps its stored value.
        if (noRelease) {
            Pair<BigDecimal, List<IntBillInfo>> intBills = SuretyIntCalcHelper.callIntPlan(suretyBill);
            // suretybill回写预提未来收益和收益计划
            suretyBillWriteBack(intBills, suretyBill);
        }
        // One save persists the cleared entries, realized rows, rate adjustments and plan
        // together.
        SaveServiceHelper.save(suretyBill.getDataEntityType(), new DynamicObject[] {suretyBill});
    }

    /**
     * Adds one DONE row per audited settle-interest bill, in ascending bizdate order, with that
     * bill's interest periods as sub-rows. Returns true when there are no such bills or when the
     * summed period principal is below the bill amount. For example, amount 1000 with two
     * single-period bills of 400 each sums to 800 and returns true, while 500 and 500 returns
     * false.
     */
    private static boolean dealRealRevenuePartWriteBack(DynamicObject suretyBill) {
        DynamicObject[] revenueBills = getSettleIntBill(suretyBill);
        if (EmptyUtil.isEmpty(revenueBills)) {
            return true;
        }
        DynamicObjectCollection revenueEntry = suretyBill.getDynamicObjectCollection("revenue_entry");
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (int i = 0; i < revenueBills.length; i++) {
            DynamicObject revenueBill = revenueBills[i];
            DynamicObject revenueRow = revenueEntry.addNew();
            revenueRow.set("seq", i + 1);
            revenueRow.set("revenueseq", i + 1);
            revenueRow.set("revenuetype", revenueBill.getString("revenuetype"));
            revenueRow.set("revenuedate", revenueBill.getDate("bizdate"));
            revenueRow.set("revenuecalamount", revenueBill.getBigDecimal("actpreinstamt"));
            revenueRow.set("revenuestate", RevenueStatEnum.DONE.getValue());

            DynamicObjectCollection revenueSubEntry = revenueRow.getDynamicObjectCollection("revenue_subentry");
            revenueSubEntry.clear();
            DynamicObjectCollection revenueEntries = revenueBill.getDynamicObjectCollection("entrys");
            for (int j = 0; j < revenueEntries.size(); j++) {
                DynamicObject realRevRow = revenueEntries.get(j);
                DynamicObject revenueSubRow = revenueSubEntry.addNew();
                revenueSubRow.set("seq", j + 1);
                revenueSubRow.set("startdate", realRevRow.getDate("inststartdate"));
                revenueSubRow.set("enddate", realRevRow.getDate("instenddate"));
                revenueSubRow.set("days", realRevRow.getInt("instdays"));
                revenueSubRow.set("finamount", realRevRow.getBigDecimal("instprincipalamt"));
                revenueSubRow.set("eplanrevenue", realRevRow.getBigDecimal("rate"));
                revenueSubRow.set("convertdays", realRevRow.getBigDecimal("ratetrandays"));
                revenueSubRow.set("erevenueamount", realRevRow.getBigDecimal("instamt"));
                // Adds the value just written to the sub-row, so the total covers every period's
                // principal across every bill.
                totalAmount = totalAmount.add(revenueSubRow.getBigDecimal("finamount"));
            }
        }
        return totalAmount.compareTo(suretyBill.getBigDecimal("amount")) < 0;
    }

    private static void interestBillDo(DynamicObject suretyBill){
        // Settle-interest bills are matched by surety bill number, audited status and
        // settle-interest data source. getSettleIntBill uses the same filter, so both methods see
        // the same set.
        QFilter qFilter = new QFilter("loanbillno", QCP.equals, suretyBill.getString("billno"));
        qFilter.and("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue());
        qFilter.and("datasource", QCP.equals, IntDataSource.SETTLEINT.getValue());
        DynamicObjectCollection revenueBills = QueryServiceHelper.query("fbd_surety_settleint",
                "id,actpreinstamt,revenuetype,prestenddate", qFilter.toArray(), "expiredate desc");
        // The total adds actpreinstamt of every matched bill, whatever its revenue type.
        BigDecimal totalAmount = revenueBills.stream().map(s -> s.getBigDecimal("actpreinstamt"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        DynamicObject revBill = null;
        Date endDate = null;
        for (DynamicObject revenueBill : revenueBills) {
            // Rows are ordered by expiredate descending, so the first REVENUE-type row is the
            // latest one. Once it is found, revBill never changes and each later pass reassigns
            // the same prestenddate. With no REVENUE row, endDate stays null.
            if (revBill == null && RevenueTypeEnum.REVENUE.getValue().equals(revenueBill.getString("revenuetype"))) {
                revBill = revenueBill;
            }
            endDate = revBill == null ? null : revBill.getDate("prestenddate");
        }

        suretyBill.set("endinstdate", endDate);
        // 计息总金额
        suretyBill.set("totalamount", totalAmount);
    }

    private static DynamicObject[] getSettleIntBill(DynamicObject suretyBill){
        QFilter qFilter = new QFilter("loanbillno", QCP.equals, suretyBill.getString("billno"));
        qFilter.and("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue());
        qFilter.and("datasource", QCP.equals, IntDataSource.SETTLEINT.getValue());
        // Ascending bizdate order fixes the seq and revenueseq of the realized rows.
        return TmcDataServiceHelper.load("fbd_surety_settleint", SURETY_SETTLE_INT_PROP, qFilter.toArray(), "bizdate asc");
    }

    public static void preInterestBillDo(DynamicObject suretyBill) {
        // Pre-interest bills are matched by the surety bill's primary key rather than its number,
        // and red-written-off ones are excluded.
        QFilter qFilter = new QFilter("sourcebillid", QCP.equals, suretyBill.getPkValue());
        qFilter.and("operatetype", QCP.equals, PreIntOperateTypeEnum.PREINT.getValue());
        qFilter.and("datasource", QCP.equals, IntDataSource.PREINT.getValue());
        qFilter.and("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue());
        qFilter.and("writeoffstatus", QCP.not_equals, WriteOffStatusEnum.RED_WRITEOFF.getValue());
        DynamicObjectCollection preInterests = QueryServiceHelper.query("fbd_surety_preint",
                "id,loanbillno,operatetype,datasource,entrys,entrys.instenddate,prestenddate", qFilter.toArray(),
                "prestenddate desc,entrys.instenddate desc");
        Date preInstEndDate = null;
        // Sorting by prestenddate and then by entrys.instenddate, both descending, puts first the
        // latest period end of the most recent pre-interest bill. With no match, endpreinstdate is
        // set to null.
        if (EmptyUtil.isNoEmpty(preInterests)) {
            // 期末预提结息当期日 = 最近一条预提的期末计息日
            preInstEndDate = preInterests.get(0).getDate("entrys.instenddate");
        }
        // Only the in-memory field is set; writeBackLastPreIntDate is what persists it.
        suretyBill.set("endpreinstdate", preInstEndDate);
    }

    /**
     * suretybill回写预提未来收益和收益计划
     *
     * @param interestCals 预提未来收益及收益计划
     * @param suretyBill 保函
     */
    private static void suretyBillWriteBack(Pair<BigDecimal, List<IntBillInfo>> interestCals, DynamicObject suretyBill) {
        String basis = suretyBill.getString("basis");
        // Days per year for the bill's basis, written as convertdays on every planned sub-row.
        // Realized sub-rows instead take ratetrandays from their settle-interest bill.
        int yearDay = TermHelper.getBasis_YearDay(1, BasisEnum.getEnum(basis));

        BigDecimal calculateRateAmount = interestCals.getKey();
        // The pair's key is the expected future revenue; its value holds one IntBillInfo per
        // planned row.
        suretyBill.set("prefutureamt", calculateRateAmount);
        List<IntBillInfo> intBills = interestCals.getValue();

        DynamicObjectCollection interestEntryDC = suretyBill.getDynamicObjectCollection("revenue_entry");
        // Planned rows continue numbering after the realized rows, e.g. two realized rows give the
        // first planned row seq 3. revenueseq reads the size after addNew, so it gets the same
        // number.
        int seq = interestEntryDC.size() + 1;
        for (IntBillInfo intBill : intBills) {
            DynamicObject interestEntryDO = interestEntryDC.addNew();
            Date interestDate = intBill.getBizDate();
            BigDecimal interestAmount = intBill.getAmount();
            interestEntryDO.set("seq", seq++);
            interestEntryDO.set("revenueseq", interestEntryDC.size());
            interestEntryDO.set("revenuedate", interestDate);
            interestEntryDO.set("revenuecalamount", interestAmount);
            interestEntryDO.set("revenuetype", RevenueTypeEnum.REVENUE.getValue());
            interestEntryDO.set("revenuestate", RevenueStatEnum.NOT_DONE.getValue());

            List<IntBillDetailInfo> details = intBill.getDetails();
            DynamicObjectCollection interestSubEntryDC = interestEntryDO.getDynamicObjectCollection("revenue_subentry");
            interestSubEntryDC.clear();
            for (IntBillDetailInfo detail : details) {
                DynamicObject interestSubEntryDO = interestSubEntryDC.addNew();
                // Sub-row seq comes from the calculated detail, not from a local counter.
                interestSubEntryDO.set("seq", detail.getSeq());
                interestSubEntryDO.set("startdate", detail.getBeginDate());
                interestSubEntryDO.set("enddate", detail.getEndDate());
                interestSubEntryDO.set("days", detail.getDays());
                interestSubEntryDO.set("finamount", detail.getPrinciple());
                interestSubEntryDO.set("eplanrevenue", detail.getRate());
                interestSubEntryDO.set("convertdays", yearDay);
                interestSubEntryDO.set("erevenueamount", detail.getAmount());
            }
        }
    }

    /**
     * 新增预提结息后，回写保函期末预提计息日字段
     * @param suretyBillIds 保函id集合
     */
    public static void writeBackLastPreIntDate(Set<Object> suretyBillIds) {
        // All bills are loaded together, each gets its date set, and one update call writes them
        // back.
        DynamicObject[] suretyBills = TmcDataServiceHelper.load(
                suretyBillIds.toArray(), EntityMetadataCache.getDataEntityType("fbd_suretybill"));
        for (DynamicObject suretyBill : suretyBills) {
            preInterestBillDo(suretyBill);
        }
        SaveServiceHelper.update(suretyBills);
    }

}
