/*
 * Helper routines for surety bills that guarantee debt bills. They compute a dated annual rate
 * from a reference rate plus a floating point, check each guaranteed debt bill's live status
 * against the status stored on a surety or release bill's entries, and choose the interest end
 * date. They also rebuild letter-of-credit guarantee totals when an append or release bill is
 * audited or unaudited. For that write-back, the code sums the audited append and release bills
 * converted into each credit's surety currency, adds the current bill's signed change, and sets
 * totalsuretymoney and promisrate on the loaded credits, which are returned unsaved.
 */
package kd.tmc.fbd.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbd.common.enums.DebtBillTypeEnum;
import kd.tmc.fbd.common.enums.SuretyStatusEnum;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.ProductTypeEnum;
import kd.tmc.fbp.common.enums.RateSignEnum;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Stateless static helpers with no fields, so the methods can be called in any order.
 */
public class SuretyBillHelper {

    // 根据参考利率及利率浮动点，计算指定日期的年利率；无参考利率或无利率数据时返回0
    public static BigDecimal getDateYearRate(DynamicObject bizBill, Date date) {
        // A missing reference rate or a null date returns zero before any market data is queried.
        DynamicObject refIndex = bizBill.getDynamicObject("referencerate");
        // 有参考利率且有日期时，获取利率
        if (EmptyUtil.isNoEmpty(refIndex) && EmptyUtil.isNoEmpty(date)) {
            // 获取参考利率数据
            Map<Date, BigDecimal> rateDataMap = MarketDataServiceHelper.referRate(refIndex.getString("number"), date, date);
            // The query covers the single day from date to date, so the map is empty when no quote
            // exists for that day, and the method then returns zero.
            if (EmptyUtil.isNoEmpty(rateDataMap) && rateDataMap.size() != 0) {
                // 利率符号及浮动点取自当前单据
                String rateSign = bizBill.getString("ratesign");
                BigDecimal rateFloatPoint = bizBill.getBigDecimal("ratefloatpoint");
                // The float point is divided by 100 at scale 20, for example 50 becomes 0.5, so a
                // rate of 3.45 gives 3.95 when added and 2.95 when the sign is subtract.
                BigDecimal rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 20, RoundingMode.HALF_UP);
                if (RateSignEnum.SUBTRACT.getValue().equals(rateSign)) {
                    rateFloat = rateFloat.negate();
                }
                // The one-day range is expected to hold one quote, so the first value is taken as
                // the day's rate.
                return rateDataMap.values().stream().findFirst().get().add(rateFloat);
            }
        }
        return BigDecimal.ZERO;
    }

    /**
     * 根据单据id、单据entity获取当前最新的债务单据状态
     * 根据查出来的债务单据当前的状态返回一个MAP，其中MAP的Value是一个二元组，当其第二个值是false时，就表明状态发生了变化
     * @param id         当前单据id
     * @param entityName 当前单据实体
     * @return key=债务单据id value=(保函担保状态, 是否未变化)
     */
    public static Map<Long, Pair<String, Boolean>> getAndSetDebtBillStatus(long id, String entityName) {
        // 获取当前单据
        DynamicObject suretyOrReleaseBill = TmcDataServiceHelper.loadSingle(id, entityName);
        // 当前单据的债务分录
        DynamicObjectCollection entrys = suretyOrReleaseBill.getDynamicObjectCollection("entry");
        // 结果：债务单据id -> (保函担保状态, 是否未变化)
        Map<Long, Pair<String, Boolean>> idStatusResult = new HashMap<>(entrys.size());
        // 分录以 <debttype> 分组
        Map<String, List<DynamicObject>> debtBillMaps =
                entrys.stream().collect(Collectors.groupingBy(o -> o.getString("debttype"), Collectors.toList()));
        // 遍历每一个债务类型
        for (Map.Entry<String, List<DynamicObject>> mapEntry : debtBillMaps.entrySet()) {
            // The debt type holds a form id, which is mapped to a ProductTypeEnum to find the
            // entity to load.
            String debtType = mapEntry.getKey();
            List<DynamicObject> debtBillEntry = mapEntry.getValue(); // 当前债务类型所有分录

            // 按债务单据id快速定位到分录，用于取其中存储的状态
            Map<Long, DynamicObject> entryIdStatusMap = debtBillEntry.stream().collect(Collectors.toMap(o -> o.getLong("debtbillid"), o -> o, (key1, key2) -> key1));
            // The merge function on the line above keeps the first entry when the same debt bill
            // id appears twice, while this array keeps every id for the load.
            Object[] pkIds = debtBillEntry.stream().map(o -> o.getLong("debtbillid")).toArray(); // 当前单据有关的所有债务id, 用于查询
            ProductTypeEnum enumByFormId = ProductTypeEnum.getEnumByFormId(debtType);  // 当前的债务类型在枚举中
            // 加载担保涉及到的相关债务单据
            DynamicObject[] debtDBBills = TmcDataServiceHelper.load(pkIds, MetadataServiceHelper.getDataEntityType(enumByFormId.getEntity()));

            // Only debt bills that actually load get a key, so an id that no longer exists is
            // simply absent from the result.
            for (DynamicObject debtBill : debtDBBills) {
                // 根据债务单据的状态，获取债务的实际保函担保状态
                String newDebtBizStatus = getActDebtBizStatus(debtBill, debtType);
                // 根据债务单据id找到其分录，获取原有的保函担保状态，用于后续对比
                DynamicObject nowDebtBillEntry = entryIdStatusMap.get(debtBill.getLong("id"));
                // A differing status is stored with false and an equal one with true, so callers
                // look for false to find changes.
                String oldDebtBizStatus = nowDebtBillEntry.getString("suretystatus");
                // 检查债务单据是否发生改变
                if (!newDebtBizStatus.equals(oldDebtBizStatus)) {
                    // 注明有变更
                    idStatusResult.put(debtBill.getLong("id"), Pair.of(newDebtBizStatus, false));
                } else {
                    // 未变更
                    idStatusResult.put(debtBill.getLong("id"), Pair.of(newDebtBizStatus, true));
                }
            }
        }
        // Nothing is written back here; the method only reads the bills and returns the comparison
        // for the caller to apply.
        return idStatusResult;
    }

    // 辅助方法：根据不同的债务类型返回不同的保函担保状态
    public static String getActDebtBizStatus(DynamicObject bizBill, String entityName) {
        // The default is guaranteeing; only the three listed debt types with a matching status
        // become settled, for example a payable bill in sendback, and every other type or status
        // stays guaranteeing.
        String suretyStatus = SuretyStatusEnum.GUARANTING.getValue();
        if (DebtBillTypeEnum.LC_LETTERCREDIT.getValue().equals(entityName)
                && "done_close".equals(bizBill.getString("creditstatus"))) {
            suretyStatus = SuretyStatusEnum.SETTLED.getValue();
        } else if (DebtBillTypeEnum.CDM_PAYABLEBILL.getValue().equals(entityName)) {
            String draftStatus = bizBill.getString("draftbillstatus");
            if ("payoffed".equals(draftStatus) || "sendback".equals(draftStatus)) {
                suretyStatus = SuretyStatusEnum.SETTLED.getValue();
            }
        } else if (DebtBillTypeEnum.GM_LETTEROFGUARANTEE.getValue().equals(entityName)
                && "cancelled".equals(bizBill.getString("bizstatus"))) {
            suretyStatus = SuretyStatusEnum.SETTLED.getValue();
        }
        return suretyStatus;
    }

    // 获取结束日期
    public static Date getEndIntDate(DynamicObject productFactory, Date bizDate) {
        Date endIntDate;
        // Only a non-empty product factory whose head-tail rule is not no-tail counts interest
        // through the business date; a null factory falls to the previous day.
        if (!EmptyUtil.isEmpty(productFactory) && !IntHTRuleEnum.isNoTail(productFactory.getString("intheadtailrule"))) {
            endIntDate = bizDate; // 计息至还款日
        } else {
            endIntDate = DateUtils.getLastDay(bizDate, 1); // 计息至还款日前一天
        }
        return endIntDate;
    }

    /**
     * Recomputes guarantee totals for letter-of-credit entries only; type is append or release,
     * isAudit true applies this bill's change and false reverses it.
     */
    public static List<DynamicObject> getWriteBackDebit(
            String type, DynamicObject dynamicObject, boolean isAudit) {
        // 当前单据的组织、币种及分录
        DynamicObject org = dynamicObject.getDynamicObject("org");
        DynamicObject currency = dynamicObject.getDynamicObject("currency");
        DynamicObjectCollection entryCol = dynamicObject.getDynamicObjectCollection("entry");

        // Entries of other debt types are ignored throughout, so a bill with no letter-of-credit
        // entries returns an empty list.
        Set<Long> debitIdSet = entryCol.stream().filter(f ->
                DebtBillTypeEnum.LC_LETTERCREDIT.getValue().equals(f.getString("debttype")))
                .map(o -> o.getLong("debtbillid")).collect(Collectors.toSet());
        DynamicObject[] debtBills = TmcDataServiceHelper.load("lc_lettercredit",
                String.join(",", "id", "billno", "promisrate", "suretycur","totalsuretymoney",
                        "amount", "currency", "amountscaleupper", "suretymoney","isinit","creditno"),
                new QFilter("id", "in", debitIdSet).toArray());
        // Credits without a surety currency are left out of this map, which makes getExchangeRate
        // fall back to a rate of 1 for their amounts.
        Map<Long, Long> debitCurrencyIdMap = Arrays.stream(debtBills).filter(o ->
                        EmptyUtil.isNoEmpty(o.getDynamicObject("suretycur")))
                .collect(Collectors.toMap(k -> k.getLong("id"),
                        v -> v.getDynamicObject("suretycur").getLong("id")));
        // 获取债务已经发生的追加金额
        QFilter appFilter = new QFilter("entry.debtbillid","in",debitIdSet);
        // Only audited append bills count toward the existing append total, per credit, across all
        // such bills.
        appFilter.and(new QFilter("billstatus","=",BillStatusEnum.AUDIT.getValue()));
        appFilter.and(new QFilter("entry.debttype","=",DebtBillTypeEnum.LC_LETTERCREDIT.getValue()));
        DynamicObjectCollection appendSuretyCol = QueryServiceHelper.query("fbd_surety_append",
                String.join(",", "entry.debtbillid", "entry.appendamt", "entry.debtcurrency", "currency", "org"),
                new QFilter[]{appFilter});
        Map<Long,BigDecimal> appendDebitMap = new HashMap<>(appendSuretyCol.size());
        for( DynamicObject appendSurety : appendSuretyCol){
            BigDecimal appendAmt = appendSurety.getBigDecimal("entry.appendamt");
            // Null or empty append amounts are skipped so they neither add nor create a map key.
            if(EmptyUtil.isEmpty(appendAmt)){
                continue;
            }
            BigDecimal temp = appendDebitMap.get(appendSurety.getLong("entry.debtbillid"));
            temp = temp == null ? Constants.ZERO : temp;
            Long debitCurrencyId = debitCurrencyIdMap.get(appendSurety.getLong("entry.debtbillid"));
            // Each append amount is converted from the append bill's currency into the credit's
            // surety currency at today's rate.
            BigDecimal exchangeRate = getExchangeRate(debitCurrencyId,
                    appendSurety.getLong("currency"),appendSurety.getLong("org"));
            appendDebitMap.put(appendSurety.getLong("entry.debtbillid"),
                    temp.add(appendAmt.multiply(exchangeRate)));
        }
        QFilter reaFilter = new QFilter("entry.debtbillid","in",debitIdSet);
        reaFilter.and(new QFilter("billstatus","=",BillStatusEnum.AUDIT.getValue()));
        reaFilter.and(new QFilter("entry.debttype","=",DebtBillTypeEnum.LC_LETTERCREDIT.getValue()));
        DynamicObjectCollection reaSuretyCol = QueryServiceHelper.query("fbd_suretyreleasebill",
                String.join(",", "entry.debtbillid", "amount", "entry.debtcurrency", "currency", "org"),
                new QFilter[]{reaFilter});
        Map<Long,BigDecimal> releaseDebitMap = new HashMap<>(appendSuretyCol.size());
        // Release amounts are subtracted, so this map holds negative totals; for example 100
        // released at a rate of 7 stores -700.
        for( DynamicObject reaSurety : reaSuretyCol){
            BigDecimal temp = releaseDebitMap.get(reaSurety.getLong("entry.debtbillid"));
            temp = temp == null ? Constants.ZERO : temp;
            Long debitCurrencyId = debitCurrencyIdMap.get(reaSurety.getLong("entry.debtbillid"));
            BigDecimal exchangeRate = getExchangeRate(debitCurrencyId,
                    reaSurety.getLong("currency"),reaSurety.getLong("org"));
            releaseDebitMap.put(reaSurety.getLong("entry.debtbillid"),
                    temp.subtract(exchangeRate.multiply(reaSurety.getBigDecimal("amount"))));
        }
        // Holds only the current bill's converted change per credit, used below to raise the
        // promise rate.
        Map<Long,BigDecimal> curAppendDebitMap = new HashMap<>(entryCol.size());
        for(DynamicObject entry : entryCol){
            if(!DebtBillTypeEnum.LC_LETTERCREDIT.getValue().equals(entry.getString("debttype"))){
                continue;
            }
            BigDecimal appOrRelAmt = Constants.ZERO;
            BigDecimal temp = null;
            // Append adds the entry's appendamt on audit and subtracts it on unaudit; release
            // subtracts the header amount on audit and adds it back on unaudit.
            if("append".equals(type)){
                appOrRelAmt = entry.getBigDecimal("appendamt");
                if(EmptyUtil.isEmpty(appOrRelAmt)){
                    continue;
                }
                appOrRelAmt = isAudit ? appOrRelAmt : Constants.ZERO.subtract(appOrRelAmt);
                temp = appendDebitMap.get(entry.getLong("debtbillid"));
            }else if("release".equals(type)){
                // Release uses the bill's header amount for every letter-of-credit entry rather
                // than a per-entry value.
                appOrRelAmt = dynamicObject.getBigDecimal("amount");
                temp = releaseDebitMap.get(entry.getLong("debtbillid"));
                appOrRelAmt = isAudit ? Constants.ZERO.subtract(appOrRelAmt) : appOrRelAmt;
            }
            temp = temp == null ? Constants.ZERO : temp;
            Long debitCurrencyId = debitCurrencyIdMap.get(entry.getLong("debtbillid"));
            // The current bill's change is converted with its own header currency and org.
            BigDecimal exchangeRate = getExchangeRate(debitCurrencyId, currency.getLong("id"), org.getLong("id"));
            temp = temp.add(appOrRelAmt.multiply(exchangeRate));
            if("append".equals(type)){ // 用于更新担保比例
                curAppendDebitMap.put(entry.getLong("debtbillid"),appOrRelAmt.multiply(exchangeRate));
                appendDebitMap.put(entry.getLong("debtbillid"),temp);
            } else if("release".equals(type)){
                releaseDebitMap.put(entry.getLong("debtbillid"),temp);
            }
        }
        // 处理初始化信用证占用的金额, 如果是初始化的信用证则取初始化单据上的担保金额再加上追加和释放的金额
        Set<String> initCreditNoSet = Arrays.stream(debtBills).filter(f ->
                f.getBoolean("isinit")).map(o -> o.getString("creditno")).collect(Collectors.toSet());
        // Only credits flagged isinit are looked up, by credit number, among audited
        // initialization bills.
        QFilter initFilter = new QFilter("creditno","in",initCreditNoSet);
        initFilter.and(new QFilter("billstatus","=",BillStatusEnum.AUDIT.getValue()));
        DynamicObjectCollection letterCreditInitCol = QueryServiceHelper.query("lc_lettercredit_init",
                "creditno,totalsuretymoney", initFilter.toArray());
        // Collectors.toMap throws IllegalStateException if two audited initialization bills share
        // a credit number.
        Map<String,BigDecimal> creditNoMap = letterCreditInitCol.stream().collect(Collectors
                .toMap(k -> k.getString("creditno"), v -> v.getBigDecimal("totalsuretymoney")));
        // 遍历进行添加或者消减
        List<DynamicObject> debtBillEntities = new ArrayList<>(debtBills.length);
        for(DynamicObject debitBill : debtBills){
            BigDecimal appendAmt = appendDebitMap.get(debitBill.getLong("id"));
            appendAmt = appendAmt == null ? Constants.ZERO : appendAmt;
            if("append".equals(type)){
                BigDecimal curAppendAmt = curAppendDebitMap.get(debitBill.getLong("id"));
                curAppendAmt = curAppendAmt == null ? Constants.ZERO : curAppendAmt;
                // Without a surety currency the change was summed at rate 1, so it converts at 1.
                BigDecimal exchangeRate = getExchangeRate(
                        debitBill.getDynamicObject("currency").getLong("id"),
                        debitCurrencyIdMap.getOrDefault(debitBill.getLong("id"), debitBill.getDynamicObject("currency").getLong("id")),org.getLong("id"));
                // The promise rate rises by change times 100 times rate divided by getAmount at
                // scale 10; for example 1000 against amount 10000 with a 10 percent upper
                // tolerance gives 1000*100/11000 = 9.0909090909, and a zero divisor makes divide
                // throw ArithmeticException.
                debitBill.set("promisrate", debitBill.getBigDecimal("promisrate").add(
                        curAppendAmt.multiply(Constants.ONE_HUNDRED).multiply(exchangeRate)
                                .divide(getAmount(debitBill), 10, RoundingMode.HALF_UP)));
            }
            BigDecimal releaseAmt = releaseDebitMap.get(debitBill.getLong("id"));
            releaseAmt = releaseAmt == null ? Constants.ZERO : releaseAmt;
            // An initialized credit with a matching audited initialization bill starts from that
            // bill's total; otherwise the credit's own suretymoney is the base.
            if(debitBill.getBoolean("isinit") && creditNoMap.get(debitBill.getString("creditno")) != null){
                debitBill.set("totalsuretymoney", creditNoMap.get(debitBill.getString("creditno"))
                        .add(appendAmt).add(releaseAmt));
            }
            else{
                // For example, suretymoney 5000 with append total 1000 and release total -300
                // yields 5700.
                debitBill.set("totalsuretymoney", debitBill.getBigDecimal("suretymoney")
                        .add(appendAmt).add(releaseAmt));
            }
            // Modified credits are collected unsaved; persisting them is left to the caller.
            debtBillEntities.add(debitBill);
        }
        return debtBillEntities;
    }

    /**
     * Upper limit of the credit amount including its percentage tolerance, for example 10000 with
     * amountscaleupper 10 gives 11000.
     */
    private static BigDecimal getAmount(DynamicObject letterCredit){
        BigDecimal amount = letterCredit.getBigDecimal("amount");
        BigDecimal amountUpper = letterCredit.getBigDecimal("amountscaleupper");
        return amount.multiply(BigDecimal.ONE.add(
                amountUpper.divide(Constants.ONE_HUNDRED, 10, RoundingMode.HALF_UP)));
    }

    /**
     * Returns 1 when the debit currency is missing, equals the source currency, or no rate is
     * found; otherwise it uses the rate from currencyId to debitCurrencyId for the current date,
     * not the bill date.
     */
    private static BigDecimal getExchangeRate(Long debitCurrencyId, Long currencyId, Long orgId){
        BigDecimal exchangeRate = Constants.ONE;
        if( EmptyUtil.isNoEmpty(debitCurrencyId)
                && (!debitCurrencyId.equals(currencyId)) ){
            exchangeRate = TmcBusinessBaseHelper.
                    getExchangeRateNew(currencyId, debitCurrencyId, orgId, DateUtils.getCurrentDate());
            exchangeRate = exchangeRate == null ? Constants.ONE : exchangeRate;
        }
        return exchangeRate;
    }
}
