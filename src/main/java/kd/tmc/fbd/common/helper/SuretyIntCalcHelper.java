/*
 * Works out a surety deposit's future interest. callIntPlan takes the start date from
 * getBeginIntDate and the end date from the expiry date. It builds a whole-period interest bill
 * from the deposit and, when one is linked, the latest investment product settings. It then adds
 * the executed-rate rows as the rate list and hands the request to the calculator chosen by the
 * bill's repayment way. The result is either a zero total with no plan, or the calculated amount
 * with one plan entry dated at maturity.
 */
package kd.tmc.fbd.common.helper;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.RoundRuleEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.factory.IntCallFactory;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 保证金计息帮助类
 */
public class SuretyIntCalcHelper {

    private SuretyIntCalcHelper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 根据补充规则得到计息开始日：已结息的取期末结息日，未结息的取起息日
     *
     * @param surety 保证金（或保证金 f7 对象）
     * @return 计息开始日
     */
    public static Date getBeginIntDate(DynamicObject surety) {
        // A recorded settlement end date wins over the value date; for example, endinstdate
        // 2026-03-31 with intdate 2026-01-01 gives 2026-03-31, and a null endinstdate gives
        // 2026-01-01.
        Date endInstDate = surety.getDate("endinstdate");
        return EmptyUtil.isNoEmpty(endInstDate) ? endInstDate : surety.getDate("intdate");
    }

    /**
     * 测算未来收益：按执行利率列表计算从计息开始日至到期日的利息
     *
     * @param surety 保证金，执行利率列表 rateadjust_entry 已更新
     * @return 未来收益合计及收益计划（一期，收益日期为到期日）
     */
    public static Pair<BigDecimal, List<IntBillInfo>> callIntPlan(DynamicObject surety) {
        Date expireDate = surety.getDate("expiredate");
        // 无到期日，不存在未来收益
        if (EmptyUtil.isEmpty(expireDate)) {
            return emptyPlan();
        }

        BizBillInfo bizBill = buildBizBill(surety, getBeginIntDate(surety), expireDate);
        IntCalRequest request = new IntCalRequest();
        request.setBizBill(bizBill);
        request.setRateList(getRateList(surety));

        // The implementation is looked up by the bill's repayment way, and a null result is
        // treated like a bill without an expiry date.
        IntBillInfo intBill = IntCallFactory.getInstance(bizBill.getRepayWay()).callInt(request);
        if (intBill == null) {
            return emptyPlan();
        }
        // The entry is re-dated to the expiry date whatever date the calculator set, so the plan
        // always has its one row at maturity.
        intBill.setBizDate(expireDate);
        // The total on the left is the entry's own amount, so the sum and the one-row plan always
        // agree.
        return Pair.of(intBill.getAmount(), Collections.singletonList(intBill));
    }

    /**
     * Collections.emptyList is immutable, and so is the singleton list above, so callers cannot
     * add to the plan list they receive.
     */
    private static Pair<BigDecimal, List<IntBillInfo>> emptyPlan() {
        return Pair.of(BigDecimal.ZERO, Collections.emptyList());
    }

    /**
     * 构造计息单据，投资产品的取数规则同 SuretyHelper.getBizBill
     */
    private static BizBillInfo buildBizBill(DynamicObject surety, Date beginDate, Date endDate) {
        BizBillInfo bizBill = new BizBillInfo();
        // Whole-period calculation is the default; it is replaced only when a product is linked.
        bizBill.setIntCalMethod(IntCalMethodEnum.totalcallint);
        DynamicObject productFactory = surety.getDynamicObject("productfactory");
        // 存在投资产品，则取最新设置进行计息
        if (EmptyUtil.isNoEmpty(productFactory)) {
            // Reloads the product by id through the cache so its current rounding, method and
            // head-tail settings apply. valueOf throws if a stored code is null or names no
            // constant.
            productFactory = TmcDataServiceHelper.loadSingleFromCache(productFactory.getPkValue(), "fbd_investmodel_surety");
            bizBill.setRound(RoundRuleEnum.valueOf(productFactory.getString("introundrule")));
            bizBill.setIntCalMethod(IntCalMethodEnum.valueOf(productFactory.getString("intcalmethod")));
            bizBill.setHtRule(IntHTRuleEnum.valueOf(productFactory.getString("intheadtailrule")));
        }
        bizBill.setBeginDate(beginDate);
        bizBill.setEndDate(endDate);
        // The basis code, such as "360", is turned into a BasisEnum, and the loan amount is the
        // deposit's amount field.
        bizBill.setBasis(BasisEnum.getEnum(surety.getString("basis")));
        bizBill.setLoanAmount(surety.getBigDecimal("amount"));
        // Currency is optional; without it, the currency id stays unset on the request.
        DynamicObject currency = surety.getDynamicObject("currency");
        if (EmptyUtil.isNoEmpty(currency)) {
            bizBill.setCurrencyId(currency.getLong("id"));
        }
        return bizBill;
    }

    /**
     * 由执行利率列表构造利率规则
     */
    private static Set<RateInfo> getRateList(DynamicObject surety) {
        // Each executed-rate row becomes one RateInfo carrying only its effect date and year rate;
        // confirm dates are not passed on.
        DynamicObjectCollection rateAdjustEntry = surety.getDynamicObjectCollection("rateadjust_entry");
        // A HashSet keeps no row order, so the rate list reaches the calculator unordered.
        Set<RateInfo> rateSet = new HashSet<>(rateAdjustEntry.size());
        for (DynamicObject row : rateAdjustEntry) {
            RateInfo rateInfo = new RateInfo();
            rateInfo.setEffectiveDate(row.getDate("ra_effectdate"));
            rateInfo.setRate(row.getBigDecimal("ra_yearrate"));
            rateSet.add(rateInfo);
        }
        return rateSet;
    }
}
