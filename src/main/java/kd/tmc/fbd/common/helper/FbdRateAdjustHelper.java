/*
 * Rebuilds the rate adjustment entry of a surety bill. Unless the operation variable "hand" is
 * "true", the entry is cleared and regenerated from the bill's interest fields. A fixed-rate bill,
 * or one without an expiry date, gets a single row. A floating-rate bill gets a first row taken
 * from the reference rate series plus its float. For the deadline adjust style it also gets a row
 * at each date inside the term where the reference rate changes. Rows with an equal effect date
 * replace one another, and the final rows are sorted by effect date and numbered from 1.
 */
package kd.tmc.fbd.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.tmc.fbd.common.bean.FloatRateCalBean;
import kd.tmc.fbd.common.bean.RateAdjustBean;
import kd.tmc.fbd.common.enums.RateAdjustStyleEnum;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RateSignEnum;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class FbdRateAdjustHelper {

    private static final Log logger = LogFactory.getLog(FbdRateAdjustHelper.class);

    /**
     * Throws so that the static-only class is never instantiated.
     */
    private FbdRateAdjustHelper() {
        throw new IllegalStateException("Utility class");
    }

// region 更新利率调整列表

    public static void updateRateAdjustList(DynamicObject suretyBill, Map<String, String> operationVariable) {

        DynamicObjectCollection rateAdjustEntry = suretyBill.getDynamicObjectCollection("rateadjust_entry");
        // With "hand" set to "true" the rows the user entered are kept. They are regenerated only
        // when the entry is already empty.
        if (!"true".equals(operationVariable.get("hand"))) {
            rateAdjustEntry.clear();
        }

        List<RateAdjustBean> rateAdjustList = new ArrayList<>(10);
        if (CollectionUtils.isEmpty(rateAdjustEntry)) {
            rateAdjustList = getRateAdjustList(suretyBill);
        }

        // If nothing was generated, for example when the interest type is neither fixed nor float,
        // the entry is left as it is. Unless "hand" was "true", it has already been cleared.
        if (EmptyUtil.isNoEmpty(rateAdjustList)) {
            rateAdjustEntry.clear();
            int seq = 1;
            // Rows are ordered by effect date before seq is assigned, so seq 1 is the earliest
            // row.
            rateAdjustList.sort(Comparator.comparing(RateAdjustBean::getEffectDate));
            for (RateAdjustBean rateAdjustBean : rateAdjustList) {
                DynamicObject rateAdjustEntryDo = rateAdjustEntry.addNew();
                rateAdjustEntryDo.set("seq", seq++);
                rateAdjustEntryDo.set("ra_confirmdate", rateAdjustBean.getConfirmDate());
                rateAdjustEntryDo.set("ra_effectdate", rateAdjustBean.getEffectDate());
                rateAdjustEntryDo.set("ra_yearrate", rateAdjustBean.getYearRate());
                rateAdjustEntryDo.set("ra_remark", rateAdjustBean.getRemark());
                rateAdjustEntryDo.set("ra_modifier", rateAdjustBean.getModifier());
                rateAdjustEntryDo.set("ra_modifydate", rateAdjustBean.getModifyDate());
            }
        }
    }

    /**
     * 获取执行利率列表
     *
     * @param suretyBill 担保服务单
     * @return 执行利率列表
     */
    private static List<RateAdjustBean> getRateAdjustList(DynamicObject suretyBill) {

        List<RateAdjustBean> rateAdjustBeanList = new ArrayList<>(10);
        Date actStartIntDate = suretyBill.getDate("intdate");
        String interestType = suretyBill.getString("interesttype");

        // 无到期日或固定利率时按固定利率计算
        if (EmptyUtil.isEmpty(suretyBill.getDate("expiredate"))
                || InterestTypeEnum.FIXED.getValue().equals(interestType)) {
            logger.info("interesttype-->" + "fixed");

            Date bizDate = suretyBill.getDate("bizdate");
            // An earlier business date replaces the interest start date. For example, bizdate 1
            // Mar with intdate 5 Mar gives a start of 1 Mar.
            if (EmptyUtil.isNoEmpty(bizDate) && bizDate.before(actStartIntDate)) {
                actStartIntDate = bizDate;
            }
            logger.info("interesttype-->fixed" + "actStartIntDate: " + actStartIntDate);
            // With an expiry date the bill's interestrate is used. Without one, even a
            // floating-rate bill lands in this branch and uses demandrate.
            BigDecimal fixedRate = EmptyUtil.isNoEmpty(suretyBill.getDate("expiredate")) ? suretyBill.getBigDecimal("interestrate") : suretyBill.getBigDecimal("demandrate");
            definListAdd(rateAdjustBeanList, new RateAdjustBean(actStartIntDate, actStartIntDate, fixedRate));
        } else if (InterestTypeEnum.FLOAT.getValue().equals(interestType)) {
            logger.info("interesttype-->" + "float");
            FloatRateCalBean floatRateSegBean = buildFloatRateCalBean(suretyBill, actStartIntDate);
            dealRowAdjustRate(rateAdjustBeanList, floatRateSegBean);
        }
        return rateAdjustBeanList;
    }

    /**
     * 添加执行利率
     * 执行利率的生效日期不能重复,重复会导致利率计算不准确
     *
     * @param rateAdjustBeanList 执行利率列表
     * @param needAddObj         执行利率
     */
    private static void definListAdd(List<RateAdjustBean> rateAdjustBeanList, RateAdjustBean needAddObj) {
        // Entries whose effect date equals the new one exactly, by compareTo, are removed first,
        // so the entry added last wins.
        if (EmptyUtil.isNoEmpty(rateAdjustBeanList)) {
            List<RateAdjustBean> theSameRateAdjusts = rateAdjustBeanList.stream().filter(o ->
                    o.getEffectDate().compareTo(needAddObj.getEffectDate()) == 0
            ).collect(Collectors.toList());
            if (EmptyUtil.isNoEmpty(theSameRateAdjusts)) {
                rateAdjustBeanList.removeAll(theSameRateAdjusts);
            }
        }
        rateAdjustBeanList.add(needAddObj);
    }

    private static FloatRateCalBean buildFloatRateCalBean(DynamicObject suretyBill, Date beginDate) {
        String rateAdjustStyle = suretyBill.getString("rateadjuststyle");
        Date endDate = suretyBill.getDate("expiredate");
        FloatRateCalBean floatRate = new FloatRateCalBean();

        floatRate.setConfirmDate(beginDate);
        floatRate.setStartDate(beginDate);
        floatRate.setEndDate(endDate);
        // Reads the reference rate's number, which is the key for the market data lookup.
        floatRate.setRefrateNum(suretyBill.getDynamicObject("referencerate").getString("number"));
        floatRate.setRateAdjustStyle(rateAdjustStyle);
        floatRate.setRateSign(suretyBill.getString("ratesign"));
        floatRate.setRateBasePoint(suretyBill.getBigDecimal("ratefloatpoint"));
        return floatRate;
    }


    /**
     * 处理调整后利率
     *
     * @param rateAdjustBeanList 调整后利率列表
     * @param floatRateSegBean   浮动利率
     */
    private static void dealRowAdjustRate(List<RateAdjustBean> rateAdjustBeanList, FloatRateCalBean floatRateSegBean) {

        logger.info("before dealRowAdjustRate rateAdjustBeanList size" + rateAdjustBeanList.size());
        Date endDate = floatRateSegBean.getEndDate();
        Date beginConfirmDate = floatRateSegBean.getConfirmDate();
        // Fetches the reference rate series between the start date and the expiry date, keyed by
        // date.
        Map<Date, BigDecimal> rateDatas = MarketDataServiceHelper.referRate(floatRateSegBean.getRefrateNum(), beginConfirmDate, endDate);
        logger.info("dealRowAdjustRate MarketDataServiceHelper.referRate size" + rateDatas.size());
        // An empty reference rate series for the period stops the job with
        // SuretyHelper.refferRateNotExistException.
        if (EmptyUtil.isEmpty(rateDatas)) {
            throw SuretyHelper.refferRateNotExistException();
        }

        String rateSign = floatRateSegBean.getRateSign();
        BigDecimal rateFloatPoint = floatRateSegBean.getRateBasePoint();
        // The float point is divided by 100 at scale 20, and the SUBTRACT sign negates it. For
        // example, 50 with SUBTRACT gives -0.5.
        BigDecimal rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 20, RoundingMode.HALF_UP);
        if (RateSignEnum.SUBTRACT.getValue().equals(rateSign)) {
            rateFloat = rateFloat.negate();
        }

        // 起息日年利率
        BigDecimal firstEffectYearRate = getEffectYearRate(rateDatas, beginConfirmDate, rateFloat);
        // 如果没取到执行利率，直接抛出异常
        if (EmptyUtil.isEmpty(firstEffectYearRate)) {
            throw SuretyHelper.refferRateNotExistException();
        }
        // The first row always uses the start date. This list is new, so this row is element 0
        // when it is read below.
        definListAdd(rateAdjustBeanList, new RateAdjustBean(floatRateSegBean.getStartDate(), beginConfirmDate, firstEffectYearRate));
        // 结束日期是否为空
        boolean endDateIsNull = EmptyUtil.isEmpty(endDate);

        String rateAdjustStyle = floatRateSegBean.getRateAdjustStyle();

        // 处理期限调整利率
        if (RateAdjustStyleEnum.DEADLINE.getValue().equals(rateAdjustStyle)) {
            // A TreeMap keeps the dates in ascending order. Only dates strictly after the start
            // and strictly before the end are taken.
            Map<Date, BigDecimal> deadLineRates = new TreeMap<>(Date::compareTo);
            for (Map.Entry<Date, BigDecimal> entry : rateDatas.entrySet()) {
                Date key = entry.getKey();
                if (key.compareTo(beginConfirmDate) > 0 && (endDateIsNull || key.compareTo(endDate) < 0)) {
                    deadLineRates.put(key, entry.getValue());
                }
            }
            logger.info("dealRowAdjustRate deadLineRates size" + deadLineRates.size());
            if (!deadLineRates.isEmpty()) {
                // 减去浮动值，用上一条的利率作为比较值
                BigDecimal tempRate = rateAdjustBeanList.get(0).getYearRate().subtract(rateFloat);
                for (Map.Entry<Date, BigDecimal> entry : deadLineRates.entrySet()) {
                    // A row is added only when the raw rate changes. Example with float +0.5 and a
                    // start reference rate of 3.0: dates with 3.0, 3.2, 3.2 and 3.0 add rows 3.7
                    // and 3.5 at the second and fourth dates. compareTo ignores scale, so 3.0 and
                    // 3.00 count as equal.
                    if (entry.getValue().compareTo(tempRate) != 0) {
                        tempRate = entry.getValue();
                        Date confirmDate = entry.getKey();
                        definListAdd(rateAdjustBeanList, new RateAdjustBean(confirmDate, confirmDate, tempRate.add(rateFloat)));
                    }
                }
            }
        }
        logger.info("after dealRowAdjustRate rateAdjustBeanList size" + rateAdjustBeanList.size());
    }

    /**
     * 获取生效利率
     *
     * @param refRates        参考利率
     * @param effectDate      生效日期
     * @param rateFloat      浮动利率
     * @return 生效利率
     */
    private static BigDecimal getEffectYearRate(Map<Date, BigDecimal> refRates, Date effectDate, BigDecimal rateFloat) {
        // The holder lets the lambda set the result. It stays ZERO when no reference date is on or
        // before effectDate. Otherwise it takes the latest such date's rate plus rateFloat.
        AtomicReference<BigDecimal> rate = new AtomicReference<>(BigDecimal.ZERO);
        refRates.entrySet().stream().filter(o -> o.getKey().compareTo(effectDate) <= 0).max(Comparator.comparing(Map.Entry::getKey))
                .ifPresent(o -> rate.set(o.getValue().add(rateFloat)));

        return rate.get();
    }

// endregion 更新利率调整列表
}
