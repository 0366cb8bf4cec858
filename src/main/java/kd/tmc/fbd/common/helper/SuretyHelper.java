/*
 * Computes the interest a surety deposit earns up to its release date, and keeps the surety flags
 * of related business bills in step with a surety bill's credit or debt entries. calcReleaseIntNew
 * builds a BizBillInfo and a rate set from the release bill and its linked surety bill, and passes
 * them to the strategy that IntCallFactory returns. When the release falls after expiry it then
 * adds a demand-rate segment, and it rejects totals above RATE_MAX. The deprecated calcReleaseInt
 * builds its detail rows itself: it adjusts the dates by the head/tail rule and applies principal
 * × rate% × days / basis days. The write-back methods compare the entries on the form with those
 * saved in the database, collect ids to flag on or off for each bill type, keep only the types in
 * rewriteBill, and save the issurety flag; writeBackToBizBill sets the suretyinput flag on payable
 * and payable-apply bills.
 */
package kd.tmc.fbd.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RateSignEnum;
import kd.tmc.fbp.common.enums.RoundRuleEnum;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.factory.IntCallFactory;
import kd.tmc.fbp.service.inst.helper.IntSegmentHelper;
import kd.tmc.fbp.service.inst.interest.IIntCallStragety;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Triple;

/**
 * 保证金业务帮助类
 */
public class SuretyHelper {

    /**
     * Field path of the credit bill id inside the credit entry, used as the select list when
     * reading the saved surety bill.
     */
    private static final String CREDIT_ID_PROP = String.join(".","entry_credit","creditbillid");
    /**
     * Comma-separated select list, so the database query returns each saved debt row's bill id
     * together with its bill type.
     */
    private static final String DEBIT_ID_PROP = String.join(".","entry","debtbillid") + "," + String.join(".","entry","debttype");
    /**
     * Bill types whose issurety flag is written back; removeNotWriteBack drops every other key
     * from the on/off maps, so a cdm_payablebill debt row is compared but never flagged.
     */
    private static final List<String> rewriteBill = Arrays.asList("cfm_creditlimit","lc_lettercredit");
    /**
     * Upper bound of 10^13 for a computed interest total; validateIntMaxValue throws only when the
     * amount is strictly greater, so a total equal to it passes.
     */
    public static final BigDecimal RATE_MAX = BigDecimal.valueOf(Math.pow(10,13));
    private SuretyHelper() {
        // Throwing here also stops reflection from creating an instance of this static-only
        // helper.
        throw new IllegalStateException("Utility class");
    }

    /**
     * 计算到日之前的利息
     */
    public static IntBillInfo calcReleaseIntNew(DynamicObject releaseBill) {
        // 保证金基础数据
        DynamicObject suretyBillF7 = releaseBill.getDynamicObject("suretybill");

        // 根据补充规则得到计息开始日
        Date startDate = SuretyIntCalcHelper.getBeginIntDate(suretyBillF7);
        // 退付日期，即利息结束日
        Date releaseDate = releaseBill.getDate("releasedate");

        // 退付日期不晚于计息开始日 不存在利息
        if (releaseDate.compareTo(startDate) <= 0) {
            // Returns a zero amount with no details, so callers get a bill rather than null when
            // the release is on or before the start date.
            return buildEmptyIntBill();
        }

        // calOverDatePartInt reuses this same request for the overdue segment, so its biz bill and
        // rate list are overwritten after the first strategy call.
        IntCalRequest request = new IntCalRequest();
        BizBillInfo bizBill = getBizBill(releaseBill);
        request.setBizBill(bizBill);

        // 构造利率列表
        Set<RateInfo> rateSet = getRateList(releaseBill, bizBill);
        // getRateList may reset the calculation method and move the biz bill's end date back to
        // expiry, so it must run after getBizBill and before the strategy call.
        request.setRateList(rateSet);
        // 调用相应的计息策略
        IIntCallStragety stragety = IntCallFactory.getInstance(bizBill.getRepayWay());

        // A null result from the strategy is treated as no interest, not as an error.
        IntBillInfo intBillInfo = stragety.callInt(request);
        if(intBillInfo == null){
            return buildEmptyIntBill();
        }

        // Adds the interest for days after expiry into intBillInfo in place; it runs before the
        // size check, so the limit applies to the combined total.
        calOverDatePartInt(releaseBill, bizBill, request, stragety, intBillInfo);

        validateIntMaxValue(intBillInfo);

        return intBillInfo;
    }

    /**
     * 退付日期晚于到期日时，超期部分按活期利率计息并累加到结果中
     */
    private static void calOverDatePartInt(DynamicObject releaseBill, BizBillInfo bizBill, IntCalRequest request, IIntCallStragety stragety, IntBillInfo intBillInfo) {
        DynamicObject suretyBillF7 = releaseBill.getDynamicObject("suretybill");
        Date expireDate = suretyBillF7.getDate("expiredate");
        Date redeemDate = releaseBill.getDate("releasedate");
        // Runs only when an expiry date exists and the release is strictly later; a release on the
        // expiry day adds nothing here.
        if(EmptyUtil.isNoEmpty(expireDate) && redeemDate.compareTo(expireDate) > 0){
            // The overdue span is always a single total-interest period at the demand rate,
            // whatever method the product set for the main span.
            bizBill.setIntCalMethod(IntCalMethodEnum.totalcallint);
            // This rewrites the shared biz bill, so after this call it describes expiry to release
            // instead of the original span.
            bizBill.setBeginDate(expireDate);
            bizBill.setEndDate(redeemDate);
            Set<RateInfo> set = new HashSet<>(2);
            // A single rate, effective from the expiry date, covers the whole overdue span.
            addElementForSet(set,expireDate, releaseBill.getBigDecimal("demandrate"));
            request.setRateList(set);
            IntBillInfo overDateIntBill = stragety.callInt(request);
            // If the strategy returns nothing for the overdue span, the main-span result is kept
            // unchanged.
            if(overDateIntBill == null){
                return;
            }
            // The combined bill ends on the release date, and its details and amount become the
            // main span plus the overdue span; e.g. 120.00 up to expiry plus 3.50 overdue gives
            // 123.50.
            intBillInfo.setEndDate(bizBill.getEndDate());
            intBillInfo.getDetails().addAll(overDateIntBill.getDetails());
            intBillInfo.setAmount(intBillInfo.getAmount().add(overDateIntBill.getAmount()));
        }

    }

    private static IntBillInfo buildEmptyIntBill() {
        IntBillInfo intBillInfo = new IntBillInfo();
        intBillInfo.setAmount(BigDecimal.ZERO);
        return intBillInfo;
    }

    /**
     * Builds the calculation input from the release bill. The method defaults to total interest;
     * it is replaced, together with the rounding and head/tail rules, only when the surety bill
     * links an investment product.
     */
    private static BizBillInfo getBizBill(DynamicObject releaseBill) {
        BizBillInfo bizBill = new BizBillInfo();
        // 保证金基础数据
        DynamicObject suretyBillF7 = releaseBill.getDynamicObject("suretybill");
        DynamicObject productFactory = suretyBillF7.getDynamicObject("productfactory");
        bizBill.setIntCalMethod(IntCalMethodEnum.totalcallint);
        // 存在投资产品，则取设置，进行计息
        if (EmptyUtil.isNoEmpty(productFactory)) {
            // Reloads the product by primary key from the fbd_investmodel_surety cache, so the
            // rules come from the product record and not from the reference carried on the surety
            // bill.
            productFactory = TmcDataServiceHelper.loadSingleFromCache(productFactory.getPkValue(), "fbd_investmodel_surety");
            // 小数点进位规则
            bizBill.setRound(RoundRuleEnum.valueOf(productFactory.getString("introundrule")));
            // 计息方式
            IntCalMethodEnum intCalMethod = IntCalMethodEnum.valueOf(productFactory.getString("intcalmethod"));
            bizBill.setIntCalMethod(intCalMethod);
            String intheadtailrule = productFactory.getString("intheadtailrule");
            // 计息头尾规则
            bizBill.setHtRule(IntHTRuleEnum.valueOf(intheadtailrule));
        }
        // 根据补充规则得到计息开始日
        Date startDate = SuretyIntCalcHelper.getBeginIntDate(suretyBillF7);
        // The start date comes from SuretyIntCalcHelper's rules and the end date is the release
        // date; getRateList may later shorten the span to end at the expiry date.
        bizBill.setBeginDate(startDate);
        // 退付日期，即利息结束日
        bizBill.setEndDate(releaseBill.getDate("releasedate"));
        bizBill.setBasis(BasisEnum.getEnum(suretyBillF7.getString("basis")));
        // The principal is the amount on the release bill, and the currency also comes from the
        // release bill.
        bizBill.setLoanAmount(releaseBill.getBigDecimal("amount"));
        bizBill.setCurrencyId(releaseBill.getDynamicObject("currency").getLong("id"));
        return bizBill;
    }

    /**
     * 构造利率规则
     */
    private static Set<RateInfo> getRateList(DynamicObject releaseBill, BizBillInfo bizBill) {
        // Chooses the rates by comparing the release and expiry dates; the start date used for
        // single rates matches the biz bill's begin date.
        Set<RateInfo> set = new HashSet<>(8);
        DynamicObject suretyBillF7 = releaseBill.getDynamicObject("suretybill");
        Date expireDate = suretyBillF7.getDate("expiredate");
        String intType = suretyBillF7.getString("interesttype");
        // 根据补充规则得到计息开始日
        Date startDate = SuretyIntCalcHelper.getBeginIntDate(suretyBillF7);
        // 退付日期，即利息结束日
        Date releaseDate = releaseBill.getDate("releasedate");
        // 到期日为空 或者 退付日期小于到期日  使用活期利息
        if (EmptyUtil.isEmpty(expireDate) || releaseDate.compareTo(expireDate) < 0) {
            // Early release or no expiry: the whole span earns the demand rate, e.g. start 1
            // March, expiry 1 September and release 1 June give one demand-rate entry effective 1
            // March.
            bizBill.setIntCalMethod(IntCalMethodEnum.totalcallint);
            addElementForSet(set,startDate,releaseBill.getBigDecimal("demandrate"));
        } else if (releaseDate.compareTo(expireDate) == 0) {
            // Release exactly on expiry: a fixed type uses the bill's interest rate from the start
            // date; any other type takes the reference-rate series plus the float over start to
            // release.
            if (InterestTypeEnum.isFixed(intType)) {
                addElementForSet(set,startDate,releaseBill.getBigDecimal("interestrate"));
                } else {
                    // Replaces the set with one rate entry for each reference-rate date found in
                    // the span.
                    set = getRateInfoWhenFloat(suretyBillF7, startDate, bizBill.getEndDate());
                }
        } else {
            // Late release: the main span is cut to end at expiry, and the days after it are added
            // later by calOverDatePartInt at the demand rate.
            bizBill.setEndDate(expireDate);
            if (InterestTypeEnum.isFixed(intType)) {
                addElementForSet(set,startDate,releaseBill.getBigDecimal("interestrate"));
            } else {
                set = getRateInfoWhenFloat(suretyBillF7, startDate, bizBill.getEndDate());
            }
        }
        return set;
    }

    /**
     * Adds one rate effective from the given date; the strategy reads rates by these effective
     * dates.
     */
    private static void addElementForSet(Set<RateInfo> set,Date startDate, BigDecimal rate) {
        RateInfo rateInfo = new RateInfo();
        rateInfo.setEffectiveDate(startDate);
        rateInfo.setRate(rate);
        set.add(rateInfo);
    }

    /**
     * 获取浮动利率的利率列表，即参考利率 + 浮动点
     * @param suretyBillF7 保证金 f7 对象
     * @param beginDate 计息开始日
     * @param endDate   计息结束日
     */
    private static Set<RateInfo> getRateInfoWhenFloat(DynamicObject suretyBillF7, Date beginDate, Date endDate) {
        // 参考利率
        String referRateNumber = Optional.ofNullable(suretyBillF7.getDynamicObject("referencerate")).map(r ->
                r.getString("number")).orElse("");
        // Reads the reference rate's dated values between begin and end; an empty result means no
        // market data covers the span, and the error names the rate and the dates.
        Map<Date, BigDecimal> rateDateVal = MarketDataServiceHelper.referRate(referRateNumber, beginDate, endDate);
        if (CollectionUtils.isEmpty(rateDateVal)) {
            throw refferRateNotExistException(referRateNumber, beginDate, endDate);
        }
        String rateSign = suretyBillF7.getString("ratesign");
        BigDecimal rateFloatPoint = suretyBillF7.getBigDecimal("ratefloatpoint");
        // The float point is divided by 100 at six decimals and added to the percentage rate, e.g.
        // float 50 with reference 3.45 gives 3.45 + 0.500000 = 3.950000, or 2.950000 when the sign
        // is subtract.
        BigDecimal rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 6, RoundingMode.HALF_UP);
        if (RateSignEnum.SUBTRACT.getValue().equals(rateSign)) {
            rateFloat = rateFloat.negate();
        }

        // Each reference-rate date becomes one RateInfo effective from that date, carrying the
        // adjusted rate.
        Set<RateInfo> rateSet = new HashSet<>(rateDateVal.size());
        for (Map.Entry<Date, BigDecimal> entry : rateDateVal.entrySet()) {
            RateInfo info = new RateInfo();
            info.setEffectiveDate(entry.getKey());
            info.setRate(entry.getValue().add(rateFloat));
            rateSet.add(info);
        }
        return rateSet;

    }

    /**
     * With no reference rate chosen the generic message is used; otherwise the message names the
     * rate number and the span, formatted as yyyy/MM/dd.
     */
    private static KDBizException refferRateNotExistException(String referRateNumber, Date beginDate, Date endDate) {
        if (StringUtils.isEmpty(referRateNumber)) {
            return refferRateNotExistException();
        }
        return new KDBizException(String.format(ResManager.loadKDString("请维护参考利率%1$s在%2$s至%3$s的数据。", "SuretyHelper_2", "tmc-fbd-common"),
                referRateNumber, DateUtils.formatString(beginDate, "yyyy/MM/dd"), DateUtils.formatString(endDate, "yyyy/MM/dd")));
    }


    /**
     * 计算到日之前的利息
     */
    @Deprecated
    public static IntBillInfo calcReleaseInt(DynamicObject releaseBill) {
        // Deprecated path that builds the detail rows itself instead of calling an interest
        // strategy.
        IntBillInfo intBillInfo = new IntBillInfo();
        // 保证金基础数据
        DynamicObject suretyBillF7 = releaseBill.getDynamicObject("suretybill");
        // A release bill without a surety bill yields zero interest and an empty detail list.
        if (EmptyUtil.isEmpty(suretyBillF7)) {
            intBillInfo.setAmount(BigDecimal.ZERO);
            intBillInfo.setDetails(Collections.emptyList());
            return intBillInfo;
        }
        DynamicObject productFactory = suretyBillF7.getDynamicObject("productfactory");
        if (EmptyUtil.isNoEmpty(productFactory)) {
            // 取最新设置的值，重新查询一次
            productFactory = TmcDataServiceHelper.loadSingleFromCache(productFactory.getPkValue(), "fbd_investmodel_surety");
        }
        // 根据补充规则得到计息开始日
        Date startDate = SuretyIntCalcHelper.getBeginIntDate(suretyBillF7);
        // 退付日期，即利息结束日
        Date releaseDate = releaseBill.getDate("releasedate");
        // 根据计息头尾规则重新计算开始结束日期
        Triple<Date, Date, Integer> dateTriple = reCalBeginEndDate(startDate, releaseDate, productFactory);
        // A day count of zero or less after the head/tail rule means there are no interest days,
        // so zero is returned.
        if (dateTriple.getRight() <= 0) {
            intBillInfo.setAmount(BigDecimal.ZERO);
            intBillInfo.setDetails(Collections.emptyList());
            return intBillInfo;
        }
        // The biz and begin dates use the adjusted start, and the end date uses the adjusted end
        // rather than the raw release date.
        intBillInfo.setBizDate(dateTriple.getLeft());
        intBillInfo.setBeginDate(dateTriple.getLeft());
        intBillInfo.setEndDate(dateTriple.getMiddle());
        // Rounding comes from the product and the basis from the surety bill; yearDay is the basis
        // day count for one year and is the divisor in every detail row.
        RoundingMode roundMode = buildRoundingMode(productFactory);
        int yearDay = TermHelper.getBasis_YearDay(1, BasisEnum.getEnum(suretyBillF7.getString("basis")));
        List<IntBillDetailInfo> detailInfos = buildIntDetailList(suretyBillF7, releaseBill, productFactory, dateTriple, yearDay, roundMode);
        intBillInfo.setDetails(detailInfos);
        // The total is the plain sum of the detail amounts, each already rounded to six decimals;
        // an empty list sums to zero.
        BigDecimal totalAmt = detailInfos.stream()
                .map(IntBillDetailInfo::getAmount)
                .reduce(BigDecimal::add)
                .orElse(BigDecimal.ZERO);
        intBillInfo.setAmount(totalAmt);

        validateIntMaxValue(intBillInfo);

        return intBillInfo;
    }

    /**
     * 构建利息详情
     */
    private static List<IntBillDetailInfo> buildIntDetailList(DynamicObject suretyBillF7, DynamicObject releaseBill, DynamicObject productFactory,
                                                              Triple<Date, Date, Integer> dateTriple, int yearDay, RoundingMode roundMode) {
        // Starts empty; each branch adds one row for each fixed or demand span, or a list of
        // float-rate rows.
        List<IntBillDetailInfo> detailInfos = new ArrayList<>();
        Date expireDate = suretyBillF7.getDate("expiredate");
        String intType = suretyBillF7.getString("interesttype");
        // 根据补充规则得到计息开始日
        Date startDate = SuretyIntCalcHelper.getBeginIntDate(suretyBillF7);
        // 退付日期，即利息结束日
        Date releaseDate = releaseBill.getDate("releasedate");
        // 到期日为空 或者 退付日期小于到期日  使用活期利息
        if (EmptyUtil.isEmpty(expireDate) || releaseDate.compareTo(expireDate) < 0) {
            // Early release or no expiry: one demand-rate row over the triple passed in, which the
            // caller computed from start to release.
            IntBillDetailInfo detailInfo = buildSingleIntBillDetailInfo(releaseBill, dateTriple, yearDay, roundMode, false);
            detailInfos.add(detailInfo);
        } else if (releaseDate.compareTo(expireDate) == 0) {
            // Release on expiry: a fixed type gets one fixed-rate row, and any other type gets the
            // float-rate rows.
            if (StringUtils.equals(InterestTypeEnum.FIXED.getValue(), intType)) {
                IntBillDetailInfo detailInfo = buildSingleIntBillDetailInfo(releaseBill, dateTriple, yearDay, roundMode, true);
                detailInfos.add(detailInfo);
            } else {
                detailInfos = buildListIntBillDetailInfo(releaseBill, dateTriple, yearDay, roundMode);
            }
        } else {
            if (StringUtils.equals(InterestTypeEnum.FIXED.getValue(), intType)) {
                // 固定利率先计算截至到期日的利息
                dateTriple = reCalBeginEndDate(startDate, expireDate, productFactory);
                if (dateTriple.getRight() > 0) {
                    IntBillDetailInfo detailInfo = buildSingleIntBillDetailInfo(releaseBill, dateTriple, yearDay, roundMode, true);
                    detailInfos.add(detailInfo);
                }
                dateTriple = reCalBeginEndDate(expireDate, releaseDate, productFactory);
                // 使用活期利息
                if (dateTriple.getRight() > 0) {
                    IntBillDetailInfo detailInfo = buildSingleIntBillDetailInfo(releaseBill, dateTriple, yearDay, roundMode, false);
                    detailInfos.add(detailInfo);
                }
            } else {
                // Late release at a floating rate: float rows cover start to expiry and one
                // demand-rate row covers expiry to release; the demand row is appended to the list
                // that buildListIntBillDetailInfo returned.
                dateTriple = reCalBeginEndDate(startDate, expireDate, productFactory);
                if (dateTriple.getRight() > 0) {
                    detailInfos = buildListIntBillDetailInfo(releaseBill, dateTriple, yearDay, roundMode);
                }
                dateTriple = reCalBeginEndDate(expireDate, releaseDate, productFactory);
                if (dateTriple.getRight() > 0) {
                    IntBillDetailInfo detailInfo = buildSingleIntBillDetailInfo(releaseBill, dateTriple, yearDay, roundMode, false);
                    detailInfos.add(detailInfo);
                }
            }
        }
        return detailInfos;
    }

    /**
     * 构建浮动利率产生的多个日利息计算明细
     */
    public static List<IntBillDetailInfo> buildListIntBillDetailInfo(DynamicObject releaseBill, Triple<Date, Date, Integer> dateTriple, int yearDay,
                                                                     RoundingMode roundMode) {
        // Builds rates the same way as getRateInfoWhenFloat, but over the triple's adjusted dates,
        // and it raises the generic error when no market data exists.
        DynamicObject suretyBillF7 = releaseBill.getDynamicObject("suretybill");
        String referRateNumber = Optional.ofNullable(suretyBillF7.getDynamicObject("referencerate"))
                .map(r -> r.getString("number")).orElse("");
        // 参考利率
        Map<Date, BigDecimal> rateDateVal = MarketDataServiceHelper.referRate(referRateNumber, dateTriple.getLeft(), dateTriple.getMiddle());
        if (EmptyUtil.isEmpty(rateDateVal)) {
            throw refferRateNotExistException();
        }
        String rateSign = suretyBillF7.getString("ratesign");
        BigDecimal rateFloatPoint = suretyBillF7.getBigDecimal("ratefloatpoint");
        BigDecimal rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 6, RoundingMode.HALF_UP);
        if (RateSignEnum.SUBTRACT.getValue().equals(rateSign)) {
            // 减，浮动利率取负值
            rateFloat = rateFloat.negate();
        }
        // Copies the reference rates into a map ordered by date before converting them.
        TreeMap<Date, BigDecimal> referRateTree = new TreeMap<>(Date::compareTo);
        referRateTree.putAll(rateDateVal);
        // 转换为实际利率
        Set<RateInfo> rateSet = new HashSet<>(referRateTree.size());
        for (Map.Entry<Date, BigDecimal> entry : referRateTree.entrySet()) {
            RateInfo info = new RateInfo();
            info.setEffectiveDate(entry.getKey());
            info.setRate(entry.getValue().add(rateFloat));
            rateSet.add(info);
        }
        // 获取分割后的利率列表
        List<IntBillDetailInfo> intDetailInfo = getSubRate(rateSet, dateTriple.getLeft(), dateTriple.getMiddle());
        // Every segment uses the full released amount as its principal and the basis year days.
        BigDecimal releaseAmount = releaseBill.getBigDecimal("amount");
        intDetailInfo.forEach(r -> {
            r.setBasisDay(yearDay);
            r.setPrinciple(releaseAmount);
            // Each segment's interest is principal × (rate/100) × segment days / yearDay, with the
            // rate step and the division rounded to six decimals by roundMode; e.g. 100000 at 3.95
            // for 10 days on 360 gives 109.722222 under HALF_UP.
            r.setAmount(releaseAmount.multiply(r.getRate().divide(Constants.ONE_HUNDRED, 6, roundMode))
                    .multiply(BigDecimal.valueOf(r.getDays())).divide(BigDecimal.valueOf(yearDay), 6, roundMode));
        });
        return intDetailInfo;
    }

    /**
     * 构建固定利率或活期利率产生的利息计算明细
     * @param releaseBill        保证金退付单
     * @param dateTriple         计息开始日，计息结束日，计息天数
     * @param yearDay            基准天数
     * @param roundMode          计息舍入
     * @param useFixedInt        true：使用固定利息 ; false: 使用活期利息
     */
    public static IntBillDetailInfo buildSingleIntBillDetailInfo(DynamicObject releaseBill, Triple<Date, Date, Integer> dateTriple, int yearDay,
                                                                 RoundingMode roundMode, boolean useFixedInt) {
        // Fills one row straight from the triple: begin date, end date and day count.
        IntBillDetailInfo detailInfo = new IntBillDetailInfo();
        detailInfo.setBeginDate(dateTriple.getLeft());
        detailInfo.setEndDate(dateTriple.getMiddle());
        detailInfo.setDays(dateTriple.getRight());
        // 基准天数
        detailInfo.setBasisDay(yearDay);
        // 计息本金
        BigDecimal releaseAmount = releaseBill.getBigDecimal("amount");
        detailInfo.setPrinciple(releaseAmount);
        // 固定利息（未填写时取活期利息）或活期利息
        BigDecimal useInt = useFixedInt ? (EmptyUtil.isNoEmpty(releaseBill.getBigDecimal("interestrate"))
                ? releaseBill.getBigDecimal("interestrate") : releaseBill.getBigDecimal("demandrate"))
                : releaseBill.getBigDecimal("demandrate");
        // The rate is stored as the percentage figure; only the amount formula divides it by 100.
        detailInfo.setRate(useInt);
        // 计息金额=计息本金*日期天数*利率/基准天数
        BigDecimal rateAmount = releaseAmount.multiply(useInt.divide(Constants.ONE_HUNDRED, 6, roundMode))
                .multiply(BigDecimal.valueOf(dateTriple.getRight()))
                .divide(BigDecimal.valueOf(yearDay), 6, roundMode);
        // E.g. principal 100000, rate 1.5, 30 days, basis 360: 0.015000 × 100000 × 30 / 360 =
        // 125.000000.
        detailInfo.setAmount(rateAmount);
        return detailInfo;
    }

    /**
     * 根据计息头尾规则，重新计算开始结束日期，计息天数
     */
    private static Triple<Date, Date, Integer> reCalBeginEndDate(Date startDate, Date endDate, DynamicObject productFactory) {
        // The product's head/tail rule applies only when the product exists and its profit type is
        // cash; otherwise headnotail is used, so only the end date is adjusted.
        IntHTRuleEnum intHTRuleEnum = Optional.ofNullable(productFactory).filter(r -> "cash".equals(r.getString("profittype")))
                .map(r -> IntHTRuleEnum.valueOf(r.getString("intheadtailrule"))).orElse(IntHTRuleEnum.headnotail);

        // The rules move the start with DateUtils.getNextDay and/or the end with
        // DateUtils.getLastDay by one day; a rule not listed leaves both dates as given.
        switch (intHTRuleEnum) {
            case headnotail:
                // 计始不计终
                endDate = DateUtils.getLastDay(endDate, 1);
                break;
            case noheadnotail:
                // 不计始不计终
                startDate = DateUtils.getNextDay(startDate, 1);
                endDate = DateUtils.getLastDay(endDate, 1);
                break;
            case noheadtail:
                // 计终不计始
                startDate = DateUtils.getNextDay(startDate, 1);
                break;
            default:
                break;
        }

        // The third value is DateUtils.getDiffDays on the adjusted dates; callers treat a value of
        // zero or less as a span with no interest.
        return Triple.of(startDate, endDate, DateUtils.getDiffDays(startDate, endDate));
    }

    /**
     * 构建计息舍入模式
     */
    public static RoundingMode buildRoundingMode(DynamicObject productFactory) {
        // HALF_UP is the default, also when no product is given or its rule is blank or not
        // recognised; give maps to FLOOR and carry to CEILING.
        RoundingMode roundMode = RoundingMode.HALF_UP;
        String intRoundRule = Optional.ofNullable(productFactory).map(r -> r.getString("introundrule")).orElse("");
        if (StringUtils.equals(RoundRuleEnum.give.getValue(), intRoundRule)) {
            // 舍去
            roundMode = RoundingMode.FLOOR;
        } else if (StringUtils.equals(RoundRuleEnum.carry.getValue(), intRoundRule)) {
            // 进位
            roundMode = RoundingMode.CEILING;
        }
        return roundMode;
    }

    /** 根据区间分割，计算计息天数，且最后一段的终止日期 = 计息结束日 **/
    public static List<IntBillDetailInfo> getSubRate(Set<RateInfo> rateList, Date beginDate, Date endDate) {
        // Both steps are handed to IntSegmentHelper: the first builds rate rows for the span, and
        // the second orders them and fills in their end dates and day counts.
        List<IntBillDetailInfo> detailList = IntSegmentHelper.getSubRate(rateList, beginDate, endDate);
        return IntSegmentHelper.orderAGenEndDateAndDays(detailList, endDate);
    }

    /**
     * Generic error, used when no reference rate number is set, or by the deprecated path when no
     * market data is returned.
     */
    public static KDBizException refferRateNotExistException() {
        return new KDBizException(ResManager.loadKDString("请维护基础资料应用下的参考利率数据。", "SuretyHelper_0", "tmc-fbd-common"));
    }

    private static void validateIntMaxValue(IntBillInfo intBillInfo) {
        // Only the total is checked, not each detail row.
        if (intBillInfo.getAmount().compareTo(RATE_MAX) > 0) {
            throw new KDBizException(ResManager.loadKDString("测算未来收益值过大，请检查。","SuretyHelper_1",
                    "tmc-fbd-common"));
        }
    }

    /**
     * 根据投资品种是否额度保证金，确定显示授信信息还是债务信息页签
     */
    public static void showEntry(IFormView view, IDataModel model){
        DynamicObject dynamicObject = model.getDataEntity();
        DynamicObject investVarieties = dynamicObject.getDynamicObject("investvarieties");
        // The debt tab is shown when the credit entry has no rows and either no investment variety
        // is set or it is not a limit surety; when credit rows exist, the credit tab is shown
        // whatever the variety.
        if(!EmptyUtil.isNoEmpty(model.getEntryEntity("entry_credit")) && (!EmptyUtil.isNoEmpty(investVarieties) || !investVarieties.getBoolean("islimitsurety"))){
            view.setVisible(false, "fs_creditinfo");
            view.setVisible(true, "fs_debtinfo");
        }else {
            view.setVisible(false, "fs_debtinfo");
            view.setVisible(true, "fs_creditinfo");
        }
    }

    /**
     * 回写单据的 是否保证金
     * @param suretyBill 保证金单据
     * @param isSuretyOnMap 保证金回写为是
     * @param isSuretyOffMap 保证金回写为否
     */
    public static void writeBackIsSurety(DynamicObject suretyBill,Map<String,List<Long>> isSuretyOnMap,
                                         Map<String,List<Long>> isSuretyOffMap){
        // Limit-surety varieties compare credit entries and all others compare debt entries, so
        // only one kind is compared in each call.
        if(suretyBill.getDynamicObject("investvarieties").getBoolean("islimitsurety")){
            writeBackCreditLimitIsSurety(suretyBill,isSuretyOnMap,isSuretyOffMap);
        }else{
            writeBackDebitIsSurety(suretyBill,isSuretyOnMap,isSuretyOffMap);
        }
        // 仅保留需要回写是否保证金的单据类型
        removeNotWriteBack(isSuretyOnMap);
        removeNotWriteBack(isSuretyOffMap);

    }

    public static void removeNotWriteBack(Map<String,List<Long>> map){
        // Removes keys in place, so the caller's map changes; a map holding only other types ends
        // up empty, and rewriteBackIsSuretyToDB then returns early.
        map.keySet().removeIf(k -> !rewriteBill.contains(k));
    }

    /**
     * 最终回写
     */
    public static void writeBackToDB(Map<String,List<Long>> isSuretyOnMap,Map<String,List<Long>> isSuretyOffMap ){
        // Flags are set on first, then off; each call loads and saves its own batch.
        rewriteBackIsSuretyToDB(isSuretyOnMap,true);
        rewriteBackIsSuretyToDB(isSuretyOffMap,false);
    }

    /**
     * 根据保证金单据反写应付申请单和应付单的保证金录入标识
     */
    public static void writeBackToBizBill(DynamicObject[] dynamicObjects, boolean suretyInputFlag){
        // Collects the changed payable-apply and payable bills across all the surety bills and
        // saves each kind in one batch at the end.
        List<DynamicObject> payableApplyBillList = new ArrayList<>(8);
        List<DynamicObject> payableBillList = new ArrayList<>(8);
        for(DynamicObject data : dynamicObjects){
            DynamicObjectCollection entrys = data.getDynamicObjectCollection("entry");
            // 应付申请单主键
            Set<Long> payableApplyBillIds = entrys.stream().filter(e -> EmptyUtil.equals(e.getString("debttype"),"cdm_payablebill_ap_manual"))
                    .map(o -> o.getLong("debtbillid")).collect(Collectors.toSet());
            // Selects apply bills by the debt bill ids whose debt type is
            // cdm_payablebill_ap_manual; duplicate ids collapse in the set.
            QFilter qFilter = new QFilter("id","in",payableApplyBillIds);
            DynamicObject[] payableApplyBills = TmcDataServiceHelper.load("cdm_payablebill_ap_manual",
                    "entryentity,entryentity.suretyinput,entryentity.entry_suretyamount", qFilter.toArray());
            for(DynamicObject payableApplyBill : payableApplyBills){
                DynamicObjectCollection entryEntity = payableApplyBill.getDynamicObjectCollection("entryentity");
                // Only apply-bill entry rows that carry a surety amount get the flag; the other
                // rows keep their value, but the whole bill is still queued for saving.
                entryEntity.stream().filter(e -> EmptyUtil.isNoEmpty(e.get("entry_suretyamount")))
                        .forEach(d -> d.set("suretyinput",suretyInputFlag));
                payableApplyBillList.add(payableApplyBill);
            }

            // 应付单主键
            Set<Long> payableBillIds = entrys.stream().filter(e -> EmptyUtil.equals(e.getString("debttype"),"cdm_payablebill"))
                    .map(o -> o.getLong("debtbillid")).collect(Collectors.toSet());
            // Payable bills carry the flag on the header, so every loaded payable bill is flagged.
            QFilter filter = new QFilter("id","in",payableBillIds);
            DynamicObject[] payableBills = TmcDataServiceHelper.load("cdm_payablebill",
                    "suretyinput,suretymoney", filter.toArray());
            // When no payable bills load, nothing more is added for this surety bill; the apply
            // bills found above are already queued.
            if(EmptyUtil.isEmpty(payableBills)){
                continue;
            }
            Arrays.stream(payableBills).forEach(d -> d.set("suretyinput",suretyInputFlag));
            payableBillList.addAll(Arrays.asList(payableBills));
        }
        // An empty list skips its save.
        if(!EmptyUtil.isEmpty(payableApplyBillList)){
            SaveServiceHelper.save(payableApplyBillList.toArray(new DynamicObject[0]));
        }
        if(!EmptyUtil.isEmpty(payableBillList)){
            SaveServiceHelper.save(payableBillList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * form到db比较，将发生变化的 "是否保证金"加入到map中
     * @param isSuretyOnMap 是否保证金回写为是
     * @param isSuretyOffMap 是否保证金回写为否
     */
    private static void writeBackCreditLimitIsSurety(DynamicObject suretyBill,Map<String,List<Long>> isSuretyOnMap,
                                                     Map<String,List<Long>> isSuretyOffMap){
        // Maps each credit row's credit bill id to cfm_creditlimit; when two rows share an id, the
        // first is kept.
        DynamicObjectCollection credits = suretyBill.getDynamicObjectCollection("entry_credit");
        Map<Long, String> creditMap = credits.stream().collect(Collectors.toMap(
                d -> d.getDynamicObject("creditbillid").getLong("id"), d -> "cfm_creditlimit", (key1, key2) -> key1));
        // Reads the saved version of the same surety bill, one row per credit entry, to compare it
        // with the form.
        DynamicObjectCollection creditInDbs = QueryServiceHelper.query("fbd_suretybill",
                CREDIT_ID_PROP,
                new QFilter[]{new QFilter("id","=",suretyBill.getPkValue())});
        // Saved rows whose credit id EmptyUtil treats as empty are skipped, so they never count as
        // a removed credit bill.
        Map<Long, String> creditInDbMap = creditInDbs.stream()
                .filter(d -> EmptyUtil.isNoEmpty(d.getLong(String.join(".","entry_credit","creditbillid"))))
                .collect(Collectors.toMap(
                d -> d.getLong(String.join(".","entry_credit","creditbillid")), e -> "cfm_creditlimit", (key1, key2) -> key1));

        // Ids on the form but not saved go to the on map, and ids saved but no longer on the form
        // go to the off map; e.g. form {7, 9} and saved {9, 12} give on [7] and off [12] under
        // cfm_creditlimit.
        compareAndPopulateMap(creditMap, creditInDbMap,isSuretyOnMap);
        compareAndPopulateMap(creditInDbMap, creditMap,isSuretyOffMap);
    }

    /**
     * form到db比较，将发生变化的 "是否保证金"加入到map中
     * @param isSuretyOnMap  是否保证金回写为是
     * @param isSuretyOffMap 是否保证金回写为否
     */
    private static void writeBackDebitIsSurety(DynamicObject suretyBill,Map<String,List<Long>> isSuretyOnMap,
                                        Map<String,List<Long>> isSuretyOffMap){
        DynamicObjectCollection debits = suretyBill.getDynamicObjectCollection("entry");
        // Removes rows with an empty debt bill id from the bill's own entry collection before
        // mapping each id to its debt type.
        debits.removeIf(i -> EmptyUtil.isEmpty(i.getLong("debtbillid")));
        Map<Long, String> debitMap = debits.stream().collect(Collectors.toMap(
                d -> d.getLong("debtbillid"), e -> e.getString("debttype"),(key1, key2) -> key1));
        // Loads the saved debt ids with their types for the same bill, one row per debt entry.
        DynamicObjectCollection debitInDbs = QueryServiceHelper.query("fbd_suretybill",
                DEBIT_ID_PROP,
                new QFilter[]{new QFilter("id","=",suretyBill.getPkValue())});
        //数据库中的债务单据id及对应的单据类型
        Map<Long, String> debitInDbMap = debitInDbs.stream()
                .filter(d -> EmptyUtil.isNoEmpty(d.getLong(String.join(".","entry","debtbillid"))))
                .collect(Collectors.toMap(
                        d -> d.getLong(String.join(".","entry","debtbillid")),
                        e -> e.getString(String.join(".","entry","debttype")),(key1,key2 ) -> key1));

        // A changed type counts both ways: id 5 as lc_lettercredit on the form but cdm_payablebill
        // when saved puts 5 under lc_lettercredit in the on map and under cdm_payablebill in the
        // off map.
        compareAndPopulateMap(debitMap, debitInDbMap,isSuretyOnMap);
        compareAndPopulateMap(debitInDbMap, debitMap,isSuretyOffMap);

    }

    /**
     * 比较并将不同的元素放入结果Map
     * @param source 源Map
     * @param target 目标Map
     * @param resultMap 结果Map
     */
    private static void compareAndPopulateMap(Map<Long, String> source, Map<Long, String> target,
                                              Map<String,List<Long>> resultMap) {
        // A source entry is kept when its id is missing from target or maps to a different type,
        // and it is grouped under the source's type; ids found only in target are ignored, so
        // callers run this in both directions.
        for (Map.Entry<Long, String> entry : source.entrySet()) {
            Long key = entry.getKey();
            String value = entry.getValue();
            if (!target.containsKey(key) || !target.get(key).equals(value)) {
                resultMap.computeIfAbsent(value, k -> new ArrayList<>()).add(key);
            }
        }

    }

    /**
     * 反写到db
     */
    private static void rewriteBackIsSuretyToDB(Map<String,List<Long>> idAndTypeMap,Boolean isSurety){
        // An empty map does nothing, so no load or save is issued.
        if(idAndTypeMap.size() == 0) {
            return;
        }
        List<DynamicObject> saveList = new ArrayList<>(idAndTypeMap.size());
        // One load for each bill type reads only the issurety field for the listed ids.
        for(Map.Entry<String, List<Long>> entry:idAndTypeMap.entrySet()){
            DynamicObject[] load = TmcDataServiceHelper.load(entry.getKey(),"issurety",
                    new QFilter[]{new QFilter("id","in",idAndTypeMap.get(entry.getKey()))});
            saveList.addAll(Arrays.asList(load));
        }
        saveList.stream().forEach(d -> d.set("issurety",isSurety));
        // All types are saved together in one call after the flag is set on each loaded bill.
        SaveServiceHelper.save(saveList.toArray(new DynamicObject[saveList.size()]));
    }
}
