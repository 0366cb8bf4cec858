/*
 * Part of the small replacement of the treasury platform library written for this project.
 */
package kd.tmc.fbp.common.util;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic on calendar days in the default time zone.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /** The date n days before the given one, time of day kept. */
    public static Date getLastDay(Date date, int n) {
        return addDays(date, -n);
    }

    /** The date n days after the given one, time of day kept. */
    public static Date getNextDay(Date date, int n) {
        return addDays(date, n);
    }

    /**
     * Calendar days from start to end with both ends counted: Jan 1..Jan 30 gives 30, the same
     * day gives 1 and an end the day before the start gives 0. Time of day is ignored.
     */
    public static int getDiffDays(Date start, Date end) {
        return (int) ChronoUnit.DAYS.between(toLocalDate(start), toLocalDate(end)) + 1;
    }

    /** Today at 00:00 in the default time zone. */
    public static Date getCurrentDate() {
        return Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** Formats the date with a SimpleDateFormat pattern. */
    public static String formatString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    private static Date addDays(Date date, int n) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, n);
        return calendar.getTime();
    }

    private static LocalDate toLocalDate(Date date) {
        // Instant.ofEpochMilli also works for java.sql.Date, whose toInstant() throws.
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
