/*
 * Formats and shifts java.util.Date values for display, mostly with Chinese labels. It uses shared
 * static SimpleDateFormat objects in the default time zone. The relative formatters compare a date
 * with the current clock, either against local midnight today or by counting the local midnights
 * crossed. From that they choose a time-only, month-day or full-year layout. The other helpers add
 * days or a year through Calendar, or build a fixed morning or afternoon deadline from a day given
 * as text.
 */
package com.obnolio.xiaoxuntong.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil2 {


    private static DateFormat yearMonthDayFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private static DateFormat monthDayFormat = new SimpleDateFormat("MM月dd日");
    private static DateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
    private static DateFormat yearMonthDayTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    private static DateFormat monthDayTimeFormat = new SimpleDateFormat("MM月dd日 HH:mm");

    public static DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    public static DateFormat shortDateTimeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    private static DateFormat weekdayDateFormat = new SimpleDateFormat("yyyy年MM月dd日  EEEE ");

    private static DateFormat dateOnlyFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private static DateFormat dottedDateTimeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
    private static DateFormat dottedDateFormat = new SimpleDateFormat("yyyy.MM.dd ");

    public static String dateTimePattern = "yyyy-MM-dd HH:mm";
    public static String datePattern = "yyyy-MM-dd";


    /**
     * Parses currentDay as a date plus a weekday name in the default locale. It returns the epoch
     * millis of 11:59:00 that day when morning is true, and of 17:59:00 otherwise. Unparsable text
     * leaves deadline null, and getTime then throws NullPointerException.
     */
    public static long getDeadlineMillis(String currentDay, boolean morning) {
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd EE");
        Date deadline = null;
        try {
            deadline = format1.parse(currentDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        // A copy is changed so the parsed Date stays as it was. Its milliseconds are already zero
        // because the pattern carries no time of day.
        Date date = new Date(deadline.getTime());
        if (morning) {
            date.setHours(11);
            date.setMinutes(59);
            date.setSeconds(0);
            AppLog.verbose("getCurrentMonthDate =" + sdf.format(date) + " long time=" + date.getTime());
        } else {
            date.setHours(17);
            date.setMinutes(59);
            date.setSeconds(0);
            AppLog.verbose("getCurrentMonthDate =" + sdf.format(date) + " long time=" + date.getTime());

        }
        return date.getTime();

    }

    public static String format(DateFormat format, Date date) {
        return format.format(date);
    }

    public static String formatWeekday(Date date) {
        return weekdayDateFormat.format(date);
    }


    public static Date addDays(Date timeDate, int count) {
        Calendar c = Calendar.getInstance();
        c.setTime(timeDate);
        // Calendar.add carries the change across month and year ends, and a negative count moves
        // back.
        c.add(Calendar.DAY_OF_MONTH, count);
        return c.getTime();
    }

    /**
     * count is not read, so the day always moves three forward. The lenient Calendar rolls an
     * overflow such as day 33 into the next month.
     */
    public static Date addThreeDays(Date timeDate, int count) {
        Calendar c = Calendar.getInstance();
        c.setTime(timeDate);
        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 3);
        return c.getTime();
    }

    public static String formatDate(Date date) {
        return dateOnlyFormat.format(date);
    }

    public static String formatDottedDate(Date date) {
        return dottedDateFormat.format(date);
    }

    public static String formatDateWithPeriod(Date date) {
        // Appends 下午 from hour 12 onward and 上午 before it, in local time.
        return dottedDateFormat.format(date) + (date.getHours() >= 12 ? "下午" : "上午");
    }

    public static String formatDottedDateTime(Date date) {
        return dottedDateTimeFormat.format(date);
    }


    public static String formatMonthDay(Date date) {
        return monthDayFormat.format(date);
    }


    /**
     * realDate becomes local midnight today, with its milliseconds left as they were. The result
     * comes from the second chain below, which repeats the tests of the first and adds the time.
     * Any time after midnight, including a future one, gives "HH:mm". An earlier calendar year
     * gives the year-month-day layout followed by HH:mm with no space, and an earlier day this
     * year gives month-day followed by HH:mm.
     */
    public static String formatRelative(Date date) {

        Date realDate = new Date(System.currentTimeMillis());
        realDate.setHours(0);
        realDate.setMinutes(0);
        realDate.setSeconds(0);

        String value = "";

        if (date.getTime() > realDate.getTime()) {
            value = hourMinuteFormat.format(date.getTime());
        } else if (realDate.getYear() - date.getYear() > 0) {
            value = yearMonthDayFormat.format(date.getTime());
        } else if (date.getTime() < realDate.getTime()) {
            value = monthDayFormat.format(date.getTime());
        }

        StringBuilder sb = new StringBuilder();

        String peroid = hourMinuteFormat.format(date.getTime());

        sb.append(peroid);

        if (date.getTime() > realDate.getTime()) {
            value = sb.toString();
        } else if (realDate.getYear() - date.getYear() > 0) {
            value = yearMonthDayFormat.format(date.getTime()) + sb.toString();
        } else if (date.getTime() < realDate.getTime()) {
            value = monthDayFormat.format(date.getTime()) + sb.toString();
        }
        return value;
    }


    /**
     * Both instants are moved to local wall-clock millis by adding the zone offset, so integer
     * division by one day counts the local midnights between them. For example a date at 23:30
     * yesterday with now at 00:10 gives day 1 and "昨天23:30". Future dates give a negative day and
     * fall through to the year check.
     */
    public static String formatRelativeDay(Date date) {
        if (date == null) {
            return "Unknown";
        }
        Calendar now = Calendar.getInstance();
        long datetime = date.getTime() + TimeZone.getDefault().getOffset(date.getTime());
        long nowtime = now.getTimeInMillis() + TimeZone.getDefault().getOffset(now.getTimeInMillis());
        long dayL = (24 * 60 * 60 * 1000);
        int day = (int) (nowtime / dayL - datetime / dayL);
        if (day == 0) {//当天
            String atime = "今天" + hourMinuteFormat.format(date);
            return atime;
        }

        if (day == 1) {//一天前
            String atime = "昨天" + hourMinuteFormat.format(date);
            return atime;
        }

        if (day == 2) {//两天前
            String atime = "前天" + hourMinuteFormat.format(date);
            return atime;
        }

        // getYear counts from 1900, hence the added 1900. Any earlier calendar year gets the
        // layout that includes the year.
        if (now.get(Calendar.YEAR) - (date.getYear() + 1900) > 0)
            return yearMonthDayTimeFormat.format(date);
        else
            return monthDayTimeFormat.format(date);
    }

    /**
     * Uses the same day count as formatRelativeDay. Only day 0 gets the 今天 prefix; every other
     * day, including yesterday, uses the dotted layout.
     */
    public static String formatTodayTime(Date date) {
        if (date == null) {
            return "Unknown";
        }
        Calendar now = Calendar.getInstance();
        long datetime = date.getTime() + TimeZone.getDefault().getOffset(date.getTime());
        long nowtime = now.getTimeInMillis() + TimeZone.getDefault().getOffset(now.getTimeInMillis());
        long dayL = (24 * 60 * 60 * 1000);
        int day = (int) (nowtime / dayL - datetime / dayL);
        if (day == 0) {//当天
            String atime = "今天" + hourMinuteFormat.format(date);
            return atime;
        }
        return dottedDateTimeFormat.format(date);
    }

    /**
     * Adds one year, steps back one day, then sets the time to 23:59:59.999. On day 1 of a year,
     * DAY_OF_YEAR becomes 0, and the lenient Calendar rolls it to the last day of the same year
     * the input was in.
     */
    public static Date getOneYearLater(Date currentDate) {
        Calendar c = Calendar.getInstance();
        c.setTime(currentDate);
        c.set(Calendar.YEAR, c.get(Calendar.YEAR) + 1);
        c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) - 1);
        c.set(Calendar.HOUR_OF_DAY, c.getMaximum(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, c.getMaximum(Calendar.MINUTE));
        c.set(Calendar.SECOND, c.getMaximum(Calendar.SECOND));
        c.set(Calendar.MILLISECOND, c.getMaximum(Calendar.MILLISECOND));
        AppLog.error("day==" + c.get(Calendar.DAY_OF_YEAR));
        return c.getTime();

    }

}
