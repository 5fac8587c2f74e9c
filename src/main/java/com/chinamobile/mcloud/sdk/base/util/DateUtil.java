/*
 * Static helpers convert between epoch milliseconds, Date objects and date strings in many fixed
 * patterns, and answer calendar questions such as weekday, same day, same month, day counts and
 * the start of a local day. Most parsing methods swallow ParseException and return a fallback
 * value (empty string, null, 0 or -1) instead of throwing, so callers must check for these.
 * Formatters are usually built per call, but three SimpleDateFormat instances are static and
 * shared by every caller. Weekday names come from MAP_WEEK, keyed by Calendar's DAY_OF_WEEK
 * values.
 */
package com.chinamobile.mcloud.sdk.base.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DateUtil {

    public static final String DATA_FORMAT = "yyyy-MM-dd";
    public static final String DATA_FORMAT_HOUR_MINUTE = "yyyy-MM-dd HH:mm";
    public static final String DATA_FORMAT_ONLY_HOUR_MINUTE = "HH:mm";
    public static final String DATA_FORMAT_ALL = "yyyy-MM-dd HH:mm:ss";
    public static final String DATA_FORMAT_ALL_1 = "yyyy/MM/dd HH:mm:ss";
    public static final String DATE_FORMAT_DEFAULT = "yyyyMMdd";

    public static final String DATE_FORMAT_DEFAULT_ALL = "yyyyMMddHHmmss";
    public static final String MONTH_FORMAT = "MM-dd";
    public static final String MONTH_FORMAT_MONTH_DAY = "MM.dd";
    public static final String DATA_YEAR = "yyyy";
    /**
     * Millisecond spans used for day arithmetic; 24*60*60*1000 = 86,400,000, which still fits in
     * int before widening to long.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;
    private static final long ONE_HOUR = 60 * 60 * 1000;
    private static final long ONE_MIN = 60 * 1000;
    private static final long ONE_SEC = 1000;
    public static final String DATE_FORMAT_YEAR_MONTH_DAY = "yyyy年MM月dd日";
    public static final String MONTH_FORMAT_CHINESE = "MM月dd日";
    /**
     * Shared instance used only by formatDate2, so every call of that method reuses one formatter.
     */
    private static SimpleDateFormat normalFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    /**
     * 保存一个星期各天的名称
     */
    private static final Map<Integer, String> MAP_WEEK = new HashMap<Integer, String>() {
        {
            // Keys 1 to 7 match Calendar.SUNDAY through Calendar.SATURDAY, so
            // Calendar.get(DAY_OF_WEEK) can be used directly as the lookup key.
            put(1, "星期日");
            put(2, "星期一");
            put(3, "星期二");
            put(4, "星期三");
            put(5, "星期四");
            put(6, "星期五");
            put(7, "星期六");


        }
    };
    /**
     * 年月
     */
    public static final String YEAR_MONTH_FORMAT = "yyyy年M月";

    /**
     * Compares the two instants by their millisecond values, giving a negative, zero or positive
     * result like Date.compareTo.
     */
    public static int compare(Date d1, Date d2) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(d1);
        c2.setTime(d2);
        return c1.compareTo(c2);
    }

    /**
     * A null date maps to 0, so callers cannot tell it apart from the epoch instant itself.
     */
    public static long dateToLong(Date date) {
        long time;
        if (date == null) {
            return 0;
        }
        time = date.getTime();
        return time;
    }


    /**
     * 用指定格式将时间戳转化为字符串
     *
     * @param timeStamp 时间戳
     * @param format    格式
     * @return
     */
    public static String format(long timeStamp, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.CHINA);
        Date d = new Date();
        d.setTime(timeStamp);
        try {
            return df.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 格式化时间
     *
     * @param s       源时间戳
     * @param format1 源时间戳的格式: 如: "yyyyMMddHHmmss"
     * @param format2 目标时间戳的格式:
     * @return
     */
    public static String format(String s, String format1, String format2) {
        if (s == null) {
            return "";
        }
        // Only ParseException is caught, so an invalid pattern in format1 or format2 still throws
        // IllegalArgumentException out of this method.
        try {
            SimpleDateFormat sf1 = new SimpleDateFormat(format1, Locale.CHINA);
            SimpleDateFormat sf2 = new SimpleDateFormat(format2, Locale.CHINA);
            Date d = sf1.parse(s);

            if (d == null) {
                return "";
            }
            return sf2.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 将long类型的日期转化为"yyyy年MM月dd日 星期几"
     *
     * @param date
     * @param ifLeadingZero 是否需要在月首位加零
     * @return
     */
    public static String formatDate(long date, boolean ifLeadingZero) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        // Calendar.MONTH is zero-based, hence the +1; for month 3 and day 5 the text is "03月05日"
        // with ifLeadingZero and "3月5日" without, followed by a space and the weekday name.
        return new StringBuilder()
                .append(calendar.get(Calendar.YEAR)).append("年")
                .append(calendar.get(Calendar.MONTH) + 1 < 10 && ifLeadingZero ? "0" + (calendar.get(Calendar.MONTH) + 1) : (calendar.get(Calendar.MONTH) + 1)).append("月")
                .append(calendar.get(Calendar.DAY_OF_MONTH) < 10 && ifLeadingZero ? "0" + calendar.get(Calendar.DAY_OF_MONTH) : calendar.get(Calendar.DAY_OF_MONTH)).append("日")
                .append(" ").append(MAP_WEEK.get(calendar.get(Calendar.DAY_OF_WEEK))).toString();
    }

    /**
     * 将long类型的日期转化为"yyyy-MM-dd HH:mm"
     *
     * @param date
     * @return
     */
    public static String formatDate2(long date) {
        // Formats in the default time zone as "yyyy-MM-dd HH:mm", using the shared normalFormat2.
        return normalFormat2.format(new Date(date));
    }

    /**
     * 生成时间戳 如:"20150623085340"
     *
     * @param millisecond
     * @return
     */
    public static String formatString(long millisecond) {
        // No Locale is passed, so the device default locale is used; the result is null only if
        // formatting throws.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_DEFAULT_ALL);
        String format = null;
        try {

            format = sdf.format(new Date(millisecond));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return format;
    }

    /**
     * 获得日期的某个属性的值
     *
     * @param time
     * @param field Calendar.YEAR/Calendar.MONTH...
     * @return
     */
    public static int get(long time, int field) {
        int result = 0;
        Calendar c = Calendar.getInstance(Locale.CHINA);
        try {
            c.setTime(new Date(time));
            // Only YEAR, MONTH (returned 1-based, so January is 1) and DATE are supported; any
            // other field leaves the result at 0.
            switch (field) {
                case Calendar.YEAR:
                    result = c.get(Calendar.YEAR);
                    break;
                case Calendar.MONTH:
                    result = c.get(Calendar.MONTH) + 1;
                    break;
                case Calendar.DATE:
                    result = c.get(Calendar.DATE);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 获得日期的某个属性的值
     *
     * @param field Calendar.YEAR/Calendar.MONTH...
     * @return
     */
    public static int get(String s, String format, int field) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        int result = 0;
        Calendar c = Calendar.getInstance(Locale.CHINA);

        try {
            // Returns 0 when parsing fails or the field is unsupported; a month of March parsed
            // from the string gives 3.
            Date d = sdf.parse(s);
            if (d != null) {
                c.setTime(d);

                switch (field) {
                    case Calendar.YEAR:
                        result = c.get(Calendar.YEAR);
                        break;
                    case Calendar.MONTH:
                        result = c.get(Calendar.MONTH) + 1;
                        break;
                    case Calendar.DATE:
                        result = c.get(Calendar.DATE);
                        break;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取当前时间
     */
    public static String getCurrentTime(String dateFormat) {
        // Uses the default locale, unlike getToday, which formats with Locale.CHINA.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        long curTime = System.currentTimeMillis();
        Date curDate = new Date(curTime);
        String str = formatter.format(curDate);

        return str;
    }

    /**
     * Shared parser for 14-digit stamps such as "20150623085340"; getYearMonthInLocal uses it
     * together with YEAR_MONTH_STAMP.
     */
    public static final SimpleDateFormat TIME_STAMP = new SimpleDateFormat("yyyyMMddHHmmss", Locale
            .CHINA);

    private static final SimpleDateFormat YEAR_MONTH_STAMP = new SimpleDateFormat("yyyy年M月", Locale
            .CHINA);

    /**
     * 获取当前系统时间的年份
     */
    public static int getCurrentYear() {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.setTimeInMillis(System.currentTimeMillis());
        return c.get(Calendar.YEAR);
    }

    public static Date getDateFromString(String s, String format) {

        // 要转换的时间格式
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        Date date = null;
        try {
            // On a parse failure the method prints the stack trace and returns null.
            date = sdf.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String getDateToS(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_DEFAULT_ALL, Locale.CHINA);
        String s = sdf.format(new Date(time));
        return s;
    }

    public static int getDays(long time) {
        int days = 0;
        try {
            Date date = new Date(time);
            Calendar calendar = Calendar.getInstance();

            // Both instants are turned into whole day counts since the epoch in UTC before
            // subtracting, so the result is the number of UTC midnights crossed: a time one hour
            // ago can give 1 if a UTC midnight lies between, and a future time gives a negative
            // count.
            days = (int) (calendar.getTimeInMillis() / ONE_DAY - date.getTime() / ONE_DAY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return days;
    }


    /**
     * 取得时间差，返回时间的绝对值
     *
     * @param endTime 结束时间
     * @return 返回两个时间相差的天数
     */
    public static int getDays(long startTime, long endTime) {
        // Integer division truncates first, so a 36-hour gap gives 1 and a 23-hour gap gives 0,
        // with either argument order.
        int days = (int) ((endTime - startTime) / ONE_DAY);
        return Math.abs(days);
    }

    public static long getEndMillisOfDay(long current) {
        // Adds exactly 86,400,000 ms to the argument, so passing the result of getStartMillisOfDay
        // gives the instant 24 hours after that local midnight.
        return current + ONE_DAY;
    }

    /**
     * 字符串时间转换成毫秒
     */
    public static long getMillis(String dateStr, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        long millisecond = -1;
        try {
            // A failed parse leaves the sentinel -1, which is still a valid instant one
            // millisecond before the epoch.
            millisecond = sdf.parse(dateStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millisecond;
    }

    public static long getStandardMillis(long millis) {
        int length = String.valueOf(millis).length();
        String str = String.valueOf(millis);
        // Second-based stamps are padded with zeros up to 13 digits, e.g. 1442484140 (10 digits)
        // gets three zeros and becomes 1442484140000.
        if (length < 13) {
            StringBuilder sb = new StringBuilder(str);
            for (int i = 0; i < 13 - length; i++) {
                sb.append("0");
            }
            return Long.parseLong(sb.toString());
        }
        return millis;
    }

    /**
     * The zone's raw offset is added so the remainder is measured from local midnight; with UTC+8
     * (offset 28,800,000) and current = 0, the remainder is 28,800,000 and the result is
     * -28,800,000, which is 00:00 local time. The raw offset ignores daylight saving.
     */
    public static long getStartMillisOfDay(long current) {
        //当天0点
        return current - (TimeZone.getDefault().getRawOffset() + current) % ONE_DAY;
    }


    /**
     * 获取系统时间,yyyy-MM-dd HH:mm:ss
     */
    public static String getSystemTime() {
        SimpleDateFormat formatter = new SimpleDateFormat(DATA_FORMAT_ALL, Locale.CHINA);
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        return str;
    }


    /**
     * 的得到今天的时间，返回一定的格式
     */
    public static String getToday(String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.CHINA);
        String str = formatter.format(new Date(System.currentTimeMillis()));
        return str;
    }

    /**
     * 获取两个月前的时间戳
     *
     * @param ts
     * @return
     */
    public static String getTwoMonthAgoTimestamp(String ts) {
        // The string must be in the 14-digit "yyyyMMddHHmmss" form; the parsed date is then handed
        // to the Calendar overload.
        Date UStime = getDateFromString(ts, "yyyyMMddHHmmss");
        Calendar c = Calendar.getInstance();
        c.setTime(UStime);
        return getTwoMonthAgoTimestamp(c);
    }

    public static String getTwoMonthAgoTimestamp(Calendar c) {
        // The caller's Calendar is changed in place; Calendar.add clamps the day, so
        // 20170430120000 becomes 20170228120000 because February 2017 has 28 days.
        c.add(Calendar.MONTH, -2);
        return format(c.getTimeInMillis(), "yyyyMMddHHmmss");
    }

    /**
     * 获取星期几
     *
     * @param date 毫秒时间戳, 如 1442484140 * 1000L
     * @return
     */
    public static String getWeek(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        // The weekday is taken in the default time zone and mapped to its name through MAP_WEEK.
        return MAP_WEEK.get(calendar.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * 获取时间所在的月份
     *
     * @param strTime 时间戳(格式: yyyyMMddHHmmss)
     * @return 本地化格式的年月, 如 2017年9月
     */
    public static String getYearMonthInLocal(String strTime) {
        Date date;
        String str = "";
        try {
            // Turns a stamp such as "20170915103000" into "2017年9月" without a leading zero on the
            // month; a parse failure returns "".
            date = TIME_STAMP.parse(strTime);
            str = YEAR_MONTH_STAMP.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 的到昨天的时间
     * 返回一定的格式
     */
    public static String getYesterday(String format) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.CHINA);
        c.setTimeInMillis(System.currentTimeMillis());
        // Moves back one calendar day and keeps the current time of day, so the output matches the
        // given format for the same clock time yesterday.
        c.add(Calendar.DATE, -1);
        return formatter.format(c.getTime());
    }


    public static boolean isSameDay(long curTimeStamp, long lastTimeStamp) {
        long difference = curTimeStamp - lastTimeStamp;
        TimeZone tz = TimeZone.getDefault();
        // Each timestamp is shifted by the zone offset in force at that instant, then divided into
        // local day numbers, so daylight saving is taken into account for both times.
        long curFlag = (curTimeStamp + tz.getOffset(curTimeStamp)) / ONE_DAY;
        long lastFlag = (lastTimeStamp + tz.getOffset(lastTimeStamp)) / ONE_DAY;
        // Two times 24 hours or more apart are never the same day, so equal day numbers are only
        // checked inside this window; e.g. 23:30 and 00:10 of the next day differ by 40 minutes
        // but have different day numbers and return false.
        if (difference < ONE_DAY && difference > -ONE_DAY) {
            return curFlag == lastFlag;
        }
        return false;
    }


    /**
     * 是否是同一个月
     *
     * @param oldTime
     * @param curTime
     * @return
     */
    public static boolean isSameMonth(String oldTime, String curTime) {
        if (!TextUtils.isEmpty(oldTime) && oldTime.length() >= 14 && !TextUtils.isEmpty(curTime) && curTime.length() >= 14) {
            // Both strings need at least 14 characters, and only their first six ("yyyyMM") are
            // compared, e.g. "20170901..." and "20170930..." both give "201709" and return true.
            return oldTime.substring(0, 6).equals(curTime.substring(0, 6));
        } else {
            return false;
        }
    }

    /**
     * 将时间戳转化为long类型
     *
     * @param s 待转时间
     * @return
     */
    public static long toLong(String s, String format) {
        // Uses the default locale and catches every exception, so a null or unparsable string
        // returns 0.
        SimpleDateFormat sf = new SimpleDateFormat(format);
        long time = 0;
        try {
            time = sf.parse(s).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }
}
