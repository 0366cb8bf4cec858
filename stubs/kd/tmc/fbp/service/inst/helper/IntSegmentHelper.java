/*
 * Part of the small replacement of the treasury platform library written for this project.
 */
package kd.tmc.fbp.service.inst.helper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * Splits an interest period into segments with one rate each. Dates compare as calendar days.
 */
public final class IntSegmentHelper {

    private IntSegmentHelper() {
    }

    /**
     * One detail per rate in force within [begin, end], with rate and beginDate set. The rate in
     * force on begin (the latest effective on or before begin, else the earliest rate) gives the
     * first detail, beginning on begin; every rate effective after begin and on or before end
     * (a null end: no bound) gives a detail beginning on its effective date. Of several rates
     * effective on the same day the last one counts.
     */
    public static List<IntBillDetailInfo> getSubRate(Set<RateInfo> rates, Date begin, Date end) {
        List<IntBillDetailInfo> details = new ArrayList<>();
        if (rates.isEmpty()) {
            return details;
        }
        List<RateInfo> sorted = new ArrayList<>(rates);
        sorted.sort(Comparator.comparing(RateInfo::getEffectiveDate));

        // Without a rate on or before begin the earliest one is taken back to begin.
        RateInfo inForce = sorted.get(0);
        int firstLater = 1;
        for (int i = 0; i < sorted.size(); i++) {
            if (onOrBefore(sorted.get(i).getEffectiveDate(), begin)) {
                inForce = sorted.get(i);
                firstLater = i + 1;
            }
        }
        details.add(newDetail(begin, inForce));

        Date lastBegin = null;
        for (int i = firstLater; i < sorted.size(); i++) {
            RateInfo rate = sorted.get(i);
            Date effective = rate.getEffectiveDate();
            if (end != null && !onOrBefore(effective, end)) {
                break;
            }
            if (lastBegin != null && DateUtils.getDiffDays(lastBegin, effective) == 1) {
                details.set(details.size() - 1, newDetail(effective, rate));
            } else {
                details.add(newDetail(effective, rate));
            }
            lastBegin = effective;
        }
        return details;
    }

    /**
     * The details sorted by beginDate and numbered from 1; each ends the day before the next one
     * begins and the last ends on end. Days count both ends of each segment.
     */
    public static List<IntBillDetailInfo> orderAGenEndDateAndDays(List<IntBillDetailInfo> details, Date end) {
        List<IntBillDetailInfo> ordered = new ArrayList<>(details);
        ordered.sort(Comparator.comparing(IntBillDetailInfo::getBeginDate));
        for (int i = 0; i < ordered.size(); i++) {
            IntBillDetailInfo detail = ordered.get(i);
            Date segmentEnd = i + 1 < ordered.size()
                    ? DateUtils.getLastDay(ordered.get(i + 1).getBeginDate(), 1) : end;
            detail.setSeq(i + 1);
            detail.setEndDate(segmentEnd);
            detail.setDays(DateUtils.getDiffDays(detail.getBeginDate(), segmentEnd));
        }
        return ordered;
    }

    private static boolean onOrBefore(Date date, Date limit) {
        return DateUtils.getDiffDays(date, limit) >= 1;
    }

    private static IntBillDetailInfo newDetail(Date beginDate, RateInfo rate) {
        IntBillDetailInfo detail = new IntBillDetailInfo();
        detail.setBeginDate(beginDate);
        detail.setRate(rate.getRate());
        return detail;
    }
}
