/*
 * Part of the small replacement of the treasury platform library written for this project.
 */
package kd.tmc.fbp.service.inst.interest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.RoundRuleEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.service.inst.helper.IntSegmentHelper;

/**
 * Simple interest over the whole period: the period is moved by the head/tail rule, split at
 * each rate change, and each segment earns principal x rate% x days / days-in-year, rounded to
 * 2 places by the bill's rounding rule.
 */
public class TotalIntCallStragety implements IIntCallStragety {

    private static final int AMOUNT_SCALE = 2;

    @Override
    public IntBillInfo callInt(IntCalRequest request) {
        BizBillInfo bizBill = request.getBizBill();
        Date begin = bizBill.getBeginDate();
        Date end = bizBill.getEndDate();
        IntHTRuleEnum htRule = bizBill.getHtRule() == null ? IntHTRuleEnum.headnotail : bizBill.getHtRule();
        switch (htRule) {
            case headnotail:
                end = DateUtils.getLastDay(end, 1);
                break;
            case noheadnotail:
                begin = DateUtils.getNextDay(begin, 1);
                end = DateUtils.getLastDay(end, 1);
                break;
            case noheadtail:
                begin = DateUtils.getNextDay(begin, 1);
                break;
            default:
                break;
        }
        if (DateUtils.getDiffDays(begin, end) <= 0) {
            return null;
        }

        List<IntBillDetailInfo> segments = IntSegmentHelper.orderAGenEndDateAndDays(
                IntSegmentHelper.getSubRate(request.getRateList(), begin, end), end);
        BigDecimal principle = bizBill.getLoanAmount();
        int basisDay = TermHelper.getBasis_YearDay(1, bizBill.getBasis());
        RoundingMode roundingMode = toRoundingMode(bizBill.getRound());
        BigDecimal total = Constants.ZERO;
        for (IntBillDetailInfo segment : segments) {
            segment.setPrinciple(principle);
            segment.setBasisDay(basisDay);
            // One division at the end keeps full precision until the final rounding.
            BigDecimal amount = principle.multiply(segment.getRate()).multiply(BigDecimal.valueOf(segment.getDays()))
                    .divide(Constants.ONE_HUNDRED.multiply(BigDecimal.valueOf(basisDay)), AMOUNT_SCALE, roundingMode);
            segment.setAmount(amount);
            total = total.add(amount);
        }

        IntBillInfo result = new IntBillInfo();
        result.setBizDate(bizBill.getEndDate());
        result.setBeginDate(begin);
        result.setEndDate(end);
        result.setDetails(new ArrayList<>(segments));
        result.setAmount(total);
        return result;
    }

    private static RoundingMode toRoundingMode(RoundRuleEnum round) {
        if (round == RoundRuleEnum.give) {
            return RoundingMode.DOWN;
        }
        if (round == RoundRuleEnum.carry) {
            return RoundingMode.UP;
        }
        return RoundingMode.HALF_UP;
    }
}
