/*
 * Converts between 14-digit yyyyMMddHHmmss strings, other pattern strings, epoch milliseconds,
 * Date and Calendar, and renders them as Chinese display text such as relative ages, weekday
 * names, durations and calendar-window checks. Most methods build a new SimpleDateFormat on each
 * call. Some static formatters are shared by every caller and hold mutable state: TIME_STAMP,
 * DATE_STAMP, YEAR_MONTH_STAMP, format, format2, format3, sdf and the three used by
 * formatMomentDate. Parse failures are caught, and depending on the method the result becomes an
 * empty string, the input unchanged, null, or the current time. Relative labels are computed
 * against the device clock at call time. Several day counts divide epoch milliseconds by a day
 * length, so they bucket by UTC midnight rather than local midnight.
 */
package com.chinamobile.mcloud.sdk.backup.contacts.utils;

import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间转化类
 */
public final class DateUtil {
	private static final String TAG="DateUtil";
	/**
	 * The 'T' and 'Z' are quoted literals, so a formatter with this pattern writes them verbatim
	 * and does no conversion to UTC.
	 */
	public static final String QUERY_ACCOUNT_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	/**
	 * Millisecond lengths used by formatTimeWithLong and checkIsOutOfDay. The products are int
	 * arithmetic widened to long; the largest, a day, is 86,400,000 and fits in an int.
	 */
	public static final long ONE_DAY = 24*60*60*1000;
	public static final long ONE_SEC = 1*1000;
    public static final long ONE_MIN = 60*1000;
    public static final long ONE_HOUR = 60*60*1000;
	/**
	 * 年, 月 and 日 are not pattern letters, so SimpleDateFormat copies them through as literal text.
	 */
	public static final String TIME_YEAR_MONTH_DAY = "yyyy年MM月dd日";
	public static final String TIME_MONTH_DAY = "MM月dd日";
	public static final String TIME_ALL = "yyyyMMddHHmmss";
	public static final String TIME_FORMAT_Y_M_D = "yyyy-MM-dd";

	private static final String YEAR_MONTH_DAY_FORMAT = "yyyy年MM月dd日";
	private static final String YEAR_MONTH_FORMAT = "yyyy年M月";
	public static final String SEARCH_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String BACKUP_TIME_FORMAT = "yyyyyMMdd";
	/**
	 * The 14-digit timestamp shape that most string-accepting methods here parse. Each date field
	 * has a fixed width, so the abutting numeric fields split cleanly.
	 */
	public static final String FEED_LOG_DATE_TIME_STAMP = "yyyyMMddHHmmss";


	// 标准时间格式
	private static final String LOG_DATE_TIME_STAMP = "yyyy-MM-dd HH:mm";

	// 只要年月日
	private static final String LOG_DATE_TIME_STAMP2 = "yyyy-MM-dd";

	private static final String DATA_RECORD_LOG_DATE_TIME_FORMAT = "yyyy年MM月dd日HH:mm:ss";
	private static final String SDCARD_CATALOG_NAME_DATE_TIME_STAMP = "yyyy-MM-dd_HH-mm-ss";
	private static final String PIC_TIME_GROUP_FORMAT = "yyyy.M.d";
	/**
	 * One shared instance with the default locale, used by getTimestamp, getTwoMonthAgoTimestamp
	 * and getYearMonthInLocal. Its internal Calendar is mutated on every format or parse.
	 */
	public static final SimpleDateFormat TIME_STAMP =
			new SimpleDateFormat(FEED_LOG_DATE_TIME_STAMP);
	/**
	 * Day-only prefix; getEndTimestamp appends LAST_TIME to it to build a full 14-digit value.
	 */
	private static final SimpleDateFormat DATE_STAMP =
			new SimpleDateFormat("yyyyMMdd");
	/**
	 * The single M leaves the month unpadded, so month 3 renders as 3月 rather than 03月.
	 */
	private static final SimpleDateFormat YEAR_MONTH_STAMP =
			new SimpleDateFormat(YEAR_MONTH_FORMAT);
	
	/**
	 * Indexed by the 1-based month minus one, so index 0 is the first month.
	 */
	private static final String[] MONTH = {"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月","十一月", "十二月" };

    /**
     * Six digits for 23:59:59; appended to a yyyyMMdd day, it gives the last second of that day in
     * the 14-digit format.
     */
    public static final String LAST_TIME = "235959";

	/**
	 * Private constructor; every member is static.
	 */
	private DateUtil() {

	}

	// yyyyMMddHHmmss----->yyyy-MM-dd HH:mm
	public static SimpleDateFormat format = new SimpleDateFormat(
			"yyyyMMddHHmmss", Locale.CHINA);
	/**
	 * format, format2 and format3 are shared, reassignable instances read by albumDateFormat:
	 * format parses input, format2 shows past-year or future dates, and format3 shows a same-day
	 * time.
	 */
	public static SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	public static SimpleDateFormat format3 = new SimpleDateFormat("HH:mm", Locale.CHINA);

    /**
     * Day-only formatter shared by getDate(long) and getNowDate.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * These two are public and non-final patterns, read by longToDate and longToDateOrStr at call
     * time.
     */
    public static String formatMMdd_HHmm = "MM-dd HH:mm";
    public static String formatYYMMddHHmm = "yyyy-MM-dd HH:mm";

    /**
     * These three formatters are used only by formatMomentDate, which is synchronized, so that
     * method's calls to them run one at a time.
     */
    private static SimpleDateFormat yyyyMMddHHmmss = new SimpleDateFormat(FEED_LOG_DATE_TIME_STAMP, Locale.CHINA);
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_MONTH_DAY, Locale.CHINA);
    private static SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(YEAR_MONTH_DAY_FORMAT, Locale.CHINA);
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one; SUNDAY is 1, so index 0 is Sunday's name.
     */
    private static String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};


    /**
     * Unit divisors used by getDateTime to split a millisecond duration into hours, minutes and
     * seconds.
     */
    private final static int TIME_MSEC = 1000;
    private static final int TIME_SECOND = 60;
    private static final int WEEKDAYS = 7;

	/**
	 * Passing null makes formateLogDate format the current time as yyyy-MM-dd HH:mm.
	 */
	public static String getLogDate() {
		return formateLogDate(null);
	}

	public static String getSDCardCatalogNameTimeStamp() {
		// The pattern uses hyphens and an underscore instead of spaces and colons between fields.
		return new SimpleDateFormat(SDCARD_CATALOG_NAME_DATE_TIME_STAMP,
				Locale.CHINA).format(getNowTime());
	}

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public static int getCurrentMonth() {
		// Calendar.MONTH is zero-based, so adding one gives 1 to 12.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getCurrentDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	public static String getCurrentMonthLocale() {
		// getCurrentMonth returns 1 to 12, so subtracting one maps onto MONTH indices 0 to 11.
		return MONTH[getCurrentMonth() - 1];
	}

	public static Date getNowTime() {
		return new Date();
	}

	/**
	 *
	 * @return XXXX年XX月XX日  HH:mm
	 */
	public static String getMDTIME() {
		// DATE_MONTH_DATE_TIME is declared near the end of the class. As a compile-time constant
		// it can be referenced here. It puts two spaces between the date and the time.
		return new SimpleDateFormat(DATE_MONTH_DATE_TIME, Locale.CHINA).format(new Date(System.currentTimeMillis()));
	}

	/**
	 * 返回当前时间的指定格式
	 * @param type 格式
	 */
	public static String getCurrentTime(String type) {
		// Uses the default locale. A malformed pattern makes the SimpleDateFormat constructor
		// throw IllegalArgumentException, which is not caught.
		return new SimpleDateFormat(type).format(new Date(System.currentTimeMillis()));
	}

	/**
	 *
	 * @return XXXX年XX月XX日HH:mm:ss，不带秒时为XXXX年XX月XX日HH:mm
	 */
	public static String getCurrentTime(boolean withSeconds) {
		String currentTime = new SimpleDateFormat(DATA_RECORD_LOG_DATE_TIME_FORMAT, Locale.CHINA).format(new Date(System.currentTimeMillis()));
		if (!withSeconds) {
			// Cuts at the last colon, dropping the seconds: text ending in 14:05:09 becomes text
			// ending in 14:05.
			currentTime = currentTime.substring(0, currentTime.lastIndexOf(':'));
		}
		return currentTime;
	}

	/**
	 *
	 * @return XXXX年XX月XX日  HH:mm
	 */
	public static String getMDTIME(long time) {
		return new SimpleDateFormat(DATE_MONTH_DATE_TIME, Locale.CHINA).format(new Date(time));
	}

	/**
	 *
	 * @param stringDate yyyyMMddHHmmss
	 * @return XXXX年XX月XX日  HH:mm
	 */
	public static String getMDTIME(String stringDate) {
		// SimpleDateFormat parses leniently by default, so out-of-range fields roll over (a month
		// of 13 becomes the first month of the next year), and characters after the 14 digits are
		// ignored. Any ParseException yields an empty string.
		SimpleDateFormat sdf = new SimpleDateFormat(FEED_LOG_DATE_TIME_STAMP,
				Locale.CHINA);
		SimpleDateFormat catalogNameSdf = new SimpleDateFormat(
				DATE_MONTH_DATE_TIME, Locale.CHINA);
		try {
			return catalogNameSdf.format(sdf.parse(stringDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 *
	 * @return yyyy-MM-dd HH:mm
	 */
	public static String getDateAndTime(long time) {
		SimpleDateFormat catalogNameSdf = new SimpleDateFormat(DATE_YEAR_DATE_TIME,
				Locale.CHINA);
		return catalogNameSdf.format(new Date(time));
	}

	/**
	 *
	 * @param stringDate yyyyMMddHHmmss
	 * @return yy-MM-dd HH:mm
	 */
	public static String getDateAndTime(String stringDate) {
		SimpleDateFormat sdf = new SimpleDateFormat(FEED_LOG_DATE_TIME_STAMP,
				Locale.CHINA);
		// The output uses a two-digit year (yy) while the input carries four.
		SimpleDateFormat catalogNameSdf = new SimpleDateFormat(DATE_DATE_TIME,
				Locale.CHINA);
		try {
			return catalogNameSdf.format(sdf.parse(stringDate));
		} catch (ParseException e) {
            Logger.e("DateUtils", "parse time error!");
		    return "";
		}
	}

    /*
     *  yyyyMMddHHmmss 格式化为 yyyy-MM-dd
     */
    public static String getDateAndTime2(String stringDate) {
        SimpleDateFormat sdf = new SimpleDateFormat(FEED_LOG_DATE_TIME_STAMP,
                Locale.CHINA);
        SimpleDateFormat catalogNameSdf = new SimpleDateFormat(LOG_DATE_TIME_STAMP2,
                Locale.CHINA);
        try {
            // Drops the time of day; a failed parse is logged and returns an empty string.
            return catalogNameSdf.format(sdf.parse(stringDate));
        } catch (ParseException e) {
            Logger.e("DateUtils", "parse time error!");
		    return "";
        }
    }
	
	/**
	 * 将Date转换成MM月dd日日期类型
	 * 
	 * @return
	 */
	public static String getDateMonth(Date time) {
		SimpleDateFormat catalogNameSdf = new SimpleDateFormat(
				DATE_MONTH_DAY, Locale.CHINA);
		// Formats with a fresh formatter; unlike the String overload below there is no parse step,
		// so no fallback.
		return catalogNameSdf.format(time);
	}

	/**
     *
     * @param stringDate yyyyMMddHHmmss
     * @return MM月dd日
     */
    public static String getDateMonth(String stringDate) {
        SimpleDateFormat sdf = new SimpleDateFormat(FEED_LOG_DATE_TIME_STAMP,
                Locale.CHINA);
        SimpleDateFormat catalogNameSdf = new SimpleDateFormat(
                DATE_MONTH_DAY, Locale.CHINA);
        try {
            return catalogNameSdf.format(sdf.parse(stringDate));
        } catch (ParseException e) {
            Logger.e("DateUtils", "parse time error!");
		    return "";
        }
    }
    
    /**
     * 获取精确到秒的时间戳
     * */
    public static String getStringToday() {
		Date currentTime = new Date();
		// Default-locale formatter; the output has the same 14-digit shape as getFeedLogDate.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}


	public static boolean checkTime(String stringDate) {
		SimpleDateFormat format = new SimpleDateFormat(FEED_LOG_DATE_TIME_STAMP,
				Locale.CHINA);
		boolean result = false;
		try {
			// DateFormat.parse either returns a Date or throws, so the result is true exactly when
			// a leading 14-digit value parses. Null input throws NullPointerException, which the
			// broad catch also turns into false. Lenient parsing means out-of-range fields still
			// pass.
			result = format.parse(stringDate) != null;
		} catch (Exception e) {
		}

		return result;
	}
    
	public static String getTime() {
		// Delegates to getTime(String) with a seconds-precision pattern and Locale.CHINA.
		return getTime("yyyy-MM-dd HH:mm:ss");
	}

	public static String getStringToday(String type) {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(type);
		String dateString = formatter.format(currentTime);
		return dateString;
	}
    
	// 返回d天前的时间
	public static String getTimesBefore(long d) {
		Date d1 = new Date();

		// d is long, so the product is computed in long arithmetic: d = 2 subtracts 172,800,000
		// ms. A negative d gives a time in the future.
		d1.setTime(d1.getTime() - (d * 24 * 60 * 60 * 1000));

		SimpleDateFormat format = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		String sd = format.format(d1);
		return sd;
	}

	/**
	 * 返回指定格式的时间
	 * @param type 格式
	 * @return
	 */
	public static String getTime(String type) {
		String time = "";
		try {
			Date now = new Date();
			SimpleDateFormat df = new SimpleDateFormat(type, Locale.CHINA);
			// Any exception, including a malformed pattern, is caught, and the method then returns
			// the empty initial value.
			time = df.format(now);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 将type格式的时间换成style格式的String类型
	 * @param time ,时间
	 * @param style, 类型
	 * @return
	 */
	public static String timeTypeChange(String time,String type,
			String style) {
		SimpleDateFormat formatType =new SimpleDateFormat(type);
		SimpleDateFormat formatStyle=new SimpleDateFormat(style);
		Date date = null;
		try {
			// A parse failure returns an empty string; otherwise the parsed instant is re-rendered
			// with style. For example, a 14-digit time with type yyyyMMddHHmmss and style MM月dd日
			// keeps only month and day.
			date = formatType.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		return formatStyle.format(date);
	}

	/**
	 * 根据指定的类型获得指定格式的时间
	 * @param time ,时间
	 * @param type
	 * @return
	 */
	public static Date timeToDate(String type,String time) {
		SimpleDateFormat sdf = new SimpleDateFormat(type);
		Date date = null;
		try {
		date = sdf.parse(time);
		} catch (ParseException e) {
		// Returns null on parse failure. getDate(String, String) passes this result straight into
		// Calendar.setTime.
		return null;
		}
		return date;
		}
	
	/**
	 * 根据指定的类型获得指定这周的哪一天
	 * @param type
	 * @param time
	 * @return
	 */
	public static String parseWeekDate(String type,String time) {
		String weekTime = "";
		SimpleDateFormat sdf = new SimpleDateFormat(type);
		Calendar calendar = Calendar.getInstance();
		try {
		// If parsing fails, the calendar keeps the current time, so today's weekday label is
		// returned.
		calendar.setTime(sdf.parse(time));
		} catch (ParseException e) {
		e.printStackTrace();
		}
		// DAY_OF_WEEK holds a single value from SUNDAY to SATURDAY, so at most one of these seven
		// branches appends.
		if (calendar.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY) {
			weekTime += "周日";
		}
		if (calendar.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY) {
			weekTime += "周一";
		}
		if (calendar.get(Calendar.DAY_OF_WEEK)==Calendar.TUESDAY) {
			weekTime += "周二";
		}
		if (calendar.get(Calendar.DAY_OF_WEEK)==Calendar.WEDNESDAY) {
			weekTime += "周三";
		}
		if (calendar.get(Calendar.DAY_OF_WEEK)==Calendar.THURSDAY) {
			weekTime += "周四";
		}
		if (calendar.get(Calendar.DAY_OF_WEEK)==Calendar.FRIDAY) {
			weekTime += "周五";
		}
		if (calendar.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY) {
			weekTime += "周六";
		}
		return weekTime;
	}

	public static boolean isAdvertInDate(String startTime, String endTime) {
		SimpleDateFormat format = new SimpleDateFormat(
				SEARCH_TIME_FORMAT, Locale.CHINA);
		// The current time is formatted and re-parsed in the same pattern, which drops
		// milliseconds before comparing. Both bounds are inclusive, and if either bound fails to
		// parse the result is false.
		String currentTime = format.format(new Date());
		Date date = convertStringToDate(currentTime);
		Date startDate = convertStringToDate(startTime);
		Date endDate = convertStringToDate(endTime);
		if (null != startDate && null != endDate) {
			if (date.getTime() >= startDate.getTime() && date.getTime() <= endDate.getTime()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isAdvertExpiredForDisplay(String startTime, String endTime) {
		// This local variable shadows the class constant of the same name and value.
		String FEED_LOG_DATE_TIME_STAMP = "yyyyMMddHHmmss";
		SimpleDateFormat format = new SimpleDateFormat(
				FEED_LOG_DATE_TIME_STAMP, Locale.CHINA);
		String currentTime = format.format(new Date());
		Date date = convertStringToDate1(currentTime);
		Date startDate = convertStringToDate1(startTime);
		Date endDate = convertStringToDate1(endTime);
		// This is the inverse of isAdvertInDate but uses 14-digit bounds. An unparsable bound
		// counts as expired and returns true.
		if (null != startDate && null != endDate) {
			if (date.getTime() >= startDate.getTime() && date.getTime() <= endDate.getTime()) {
				return false;
			}
		}
		return true;
	}

	private static Date convertStringToDate(String dateString) {
		// Returns null when parsing fails, leaving callers to null-check; the formatter uses the
		// default locale.
		SimpleDateFormat formater = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = formater.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	private static Date convertStringToDate1(String dateString) {
		SimpleDateFormat formater = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		Date date = null;
		try {
			date = formater.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static int checkIsOutOfDay(String startDate, String expiredDate, long day){
		SimpleDateFormat format = new SimpleDateFormat(
				FEED_LOG_DATE_TIME_STAMP, Locale.CHINA);
		String currentTime = format.format(new Date());
		Date date = convertStringToDate1(currentTime);
		Date startTime = convertStringToDate1(startDate);
		Date expiredTime = convertStringToDate1(expiredDate);
		// Return codes: 0 when a bound is unparsable or now lies outside the inclusive window; 1
		// when fewer than day whole days remain; 2 otherwise.
		if (null == startTime || null == expiredTime){
			return 0;
		}
		Logger.d(TAG, date.getTime()+":::"+startTime.getTime()+":::"+expiredTime.getTime());
		if (date.getTime() >= startTime.getTime() && date.getTime() <= expiredTime.getTime()){
			// The remaining time is truncated to whole days. With expiry 36 hours ahead, 36h /
			// ONE_DAY = 1, so day = 2 returns 1 and day = 1 returns 2.
			if((expiredTime.getTime() - date.getTime())/ONE_DAY < day){
				return 1;
			}else{
				return 2;
			}
		}else{
			return 0;
		}
	}

	public static String displayDate(String time) {
			return "";

	}

    public static String formatActiveUserTime(String time) {
        return "";

    }

	public static String formatDate(String time) {
			return "";
	}
	
	public static String formatDateWithTime(String time) {
			return "";
	}

	/**
	 * 相册时间格式：x年前、半年前、x个月前、x天前、HH:mm 或 yyyy-MM-dd HH:mm
	 * @param time yyyyMMddHHmmss
	 */
	public static String albumDateFormat(String time) {
		Date date = null;
		try {
			// Parses with the shared format field. On failure date stays null and the input string
			// is returned unchanged.
			date = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (null == date) {
			return time;
		}
		Date now = new Date();
		format.format(now);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		Calendar calNow = Calendar.getInstance();
		calNow.setTime(now);
		// calLastMonth is now minus one calendar month. Its getActualMaximum gives the previous
		// month's length, used to count days across a month boundary.
		Calendar calLastMonth = Calendar.getInstance();
		calLastMonth.setTime(now);
		calLastMonth.add(Calendar.MONTH, -1);
		// These are differences of calendar fields, not elapsed time. A date in month index 11 and
		// now in month index 0 of the next year give years 1 and months -11.
		int years = calNow.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
		int months = calNow.get(Calendar.MONTH) - cal.get(Calendar.MONTH);
		if (years >= 2) {
			return years + "年前";
		}
		if (years == 1) {
			// A month difference of zero or more with years 1 means at least 12 calendar months
			// apart.
			if (months >= 0) {
				return "1年前";
			}
			// Months counted across the year boundary. For a date in month index 10 and now in
			// month index 1, the gap is 1 + 12 - 10 = 3, giving 3个月前.
			int monthGap = calNow.get(Calendar.MONTH) + (12 - cal.get(Calendar.MONTH));
			if (monthGap >= 6) {
				return "半年前";
			}
			if (monthGap <= 1) {
				// When the gap is at most one month, days are counted across the boundary. Date on
				// day 28 of month index 11 and now day 3 of month index 0: 31 - 28 + 3 = 6, giving
				// 6天前.
				return calLastMonth.getActualMaximum(Calendar.DAY_OF_MONTH) - cal.get(Calendar.DAY_OF_MONTH)
						+ calNow.get(Calendar.DAY_OF_MONTH) + "天前";
			}
			return monthGap + "个月前";
		}
		// Reaching here with years nonzero means a later year, and months < 0 means a later month
		// of the same year. Both future cases show the full yyyy-MM-dd HH:mm form.
		if (years != 0 || months < 0) {
			return format2.format(date);
		}
		if (months >= 6) {
			return "半年前";
		}
		// After subtracting a month, the day of month is clamped to the shorter month. On day 31
		// of month index 2 this gives day 28 or 29.
		int lastMonthDay = calLastMonth.get(Calendar.DAY_OF_MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int today = calNow.get(Calendar.DAY_OF_MONTH);
		if (months == 0) {
			// Same day shows HH:mm. An earlier day shows n天前. A later day in the same month is a
			// future date and gets the full format.
			if (today == day) {
				return format3.format(date);
			}
			int days = today - day;
			if (days <= 0) {
				return format2.format(date);
			}
			return days + "天前";
		}
		// Counts days across the boundary only when the date's day is later than both today's day
		// and the clamped day. Day 25 of a 30-day previous month with today on day 3: 30 - 25 + 3
		// = 8, giving 8天前. Otherwise the month count is used.
		if (months == 1 && day > lastMonthDay && day > today) {
			return calLastMonth.getActualMaximum(Calendar.DAY_OF_MONTH) - day + today + "天前";
		}
		return months + "月前";
	}

	/**
	 * @param time yyyyMMddHHmmss
	 * @return yyyy年MM月dd日
	 */
	public static String formatDateByDay(String time) {
		try {
			// Fresh formatters per call. A parse failure is printed and an empty string is
			// returned.
			Date date = new SimpleDateFormat(FEED_LOG_DATE_TIME_STAMP, Locale.CHINA).parse(time);
			return new SimpleDateFormat(YEAR_MONTH_DAY_FORMAT, Locale.CHINA).format(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * @param time yyyyMMddHHmmss
	 * @return yyyy年MM月
	 */
	public static String formatDateByMonth(String time) {
		try {
			Date date = new SimpleDateFormat(FEED_LOG_DATE_TIME_STAMP, Locale.CHINA).parse(time);
			// Keeps year and two-digit month; the day and time are discarded.
			return new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 获取日期对应的星期
	 */
	private static String formatDateToWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar.DAY_OF_WEEK runs 1 to 7, which maps directly onto the WEEK array after
		// subtracting one.
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		if (dayOfWeek >= 1 && dayOfWeek <= WEEKDAYS) {
			return WEEK[dayOfWeek - 1];
		}
		return "";
	}

	/**
	 * 今天、昨天、本年显示MM月dd日 星期，否则显示yyyy年MM月dd日
	 * @param time yyyyMMddHHmmss
	 */
	public static synchronized String formatMomentDate(String time) {
		// The 14-digit rendering of epoch zero gets a fixed label before any parsing.
		if ("19700101000000".equals(time)) {
			return "神秘时间";
		}
		// If parsing fails, date stays at the current time, so the method returns 今天.
		Date date = new Date();
		try {
			date = yyyyMMddHHmmss.parse(time);
		} catch (ParseException e) {
			Logger.e(TAG, e.getLocalizedMessage());
		}
		Date current = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		Calendar now = Calendar.getInstance();
		now.setTime(current);
		// Both YEAR and DAY_OF_YEAR must match, because the same day-of-year number recurs every
		// year.
		if (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& calendar.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
			return "今天";
		}
		now.setTime(current);
		// Calendar.add rolls across the year boundary, so on the first day of a year this yields
		// the last day of the previous year. That is why the year is compared again.
		now.add(Calendar.DAY_OF_YEAR, -1);
		if (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& calendar.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
			return "昨天";
		}
		now.setTime(current);
		if (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			// Dates in the current year show month and day, two spaces, then the weekday name;
			// older or future-year dates show the full year form.
			return simpleDateFormat.format(date) + "  " + formatDateToWeek(date);
		}
		return simpleDateFormat1.format(date);
	}

	/**
	 * 不足两位补0
	 */
	private static String formatNumber(int number) {
		// Pads single-digit values to two digits: 7 becomes 07, and 12 stays 12.
		if (number < 10) {
			return "0" + number;
		}
		return String.valueOf(number);
	}

	/**
	 * 格式化时间戳 -- yyyyMMddHHmmss 转 yyyy-MM-dd HH:mm
     * @param timeStamp
     * @return
     */
    public static String formatFullShardContentTitle(String timeStamp) {
        try {
            SimpleDateFormat entryFormat = new SimpleDateFormat(FEED_LOG_DATE_TIME_STAMP);
            // DateFormat.format(Object) accepts a Number as epoch milliseconds, so the long is
            // auto-boxed and formatted directly. A parse failure is logged and an empty string is
            // returned.
            long atime = entryFormat.parse(timeStamp).getTime();
            SimpleDateFormat format = new SimpleDateFormat(LOG_DATE_TIME_STAMP);
            return format.format(atime);
        } catch (ParseException e) {
            e.printStackTrace();
            Logger.e(TAG, e.getMessage());
        }
        return "";
    }

	/**
	 * 当天显示 时:分 发表于，否则显示 x天前 发表于
	 * @param stringTime
	 * @return
	 */
	public static String formatTimeWithString(String stringTime){
		Date date = null;
		SimpleDateFormat entryFormat = new SimpleDateFormat(FEED_LOG_DATE_TIME_STAMP, Locale.CHINA);
		try {
			date = entryFormat.parse(stringTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(null == date){
			return stringTime;
		}
		Calendar cal = Calendar.getInstance();
		// Whole days since the epoch, so the day boundary is UTC midnight. A difference of zero or
		// less (same day or future) shows the time, otherwise n天前.
		long daysNow = date.getTime() / (1000 * 3600 * 24);
		long todaydaysNow = cal.getTimeInMillis() / (1000 * 3600 * 24);
		int days = (int) (todaydaysNow - daysNow);
		if(days<=0){
			// The hour is not padded (9:05), while the minutes are padded through formatNumber.
			return date.getHours()+":"+formatNumber(date.getMinutes())+" 发表于 ";
		}else{
			return days+"天前 发表于 ";
		}
	}



	/**
	 * 一天内显示x秒前、x分钟前、x小时前，超过一天返回null
	 * @param time
	 * @return
	 */
	private static String formatTimeWithLong(long time) {
		// Differences up to one second, including negative ones for future times, give 1秒前. Each
		// branch truncates: 90,000 ms gives 1分钟前. A day or more returns null so callers can fall
		// back to a date format.
		long mResult = System.currentTimeMillis() - time;
		if (mResult <= ONE_SEC) {
			return "1秒前";
		} else if (mResult < ONE_MIN) {
			return mResult / ONE_SEC + "秒前";
		} else if (mResult < ONE_HOUR) {
			return mResult / ONE_MIN + "分钟前";
		}else if (mResult < ONE_DAY) {
			return mResult / ONE_HOUR + "小时前";
		}else{
			return null;
		}
	}

	public static String formatShareTime(long time) {
		String result = formatTimeWithLong(time);
		// TextUtils.isEmpty is true for null, so anything a day or more old falls back to the
		// yyyy年MM月dd日 form.
		if (TextUtils.isEmpty(result)){
			result = new SimpleDateFormat(YEAR_MONTH_DAY_FORMAT, Locale.CHINA).format(new Date(time));
		}
		return result;
	}

	public static String formatTime(long time) {
		String result = formatTimeWithLong(time);
		if (TextUtils.isEmpty(result)){
			// Past one day, falls back to yyyy-MM-dd HH:mm through formateLogDate.
			result = formateLogDate(new Date(time));
		}
		return result;
	}

	public static String formatTime2(long time) {
		String result = formatTimeWithLong(time);
		if (TextUtils.isEmpty(result)){
			// Past one day, falls back to yyyy-MM-dd through formateLogDate2.
			result = formateLogDate2(new Date(time));
		}
		return result;
	}
	public static String formatTime3(long time){
		Date dt = new Date(time);
		Calendar cal = Calendar.getInstance();
		// Uses the same UTC epoch-day difference as formatTimeWithString. It returns 已 for the
		// same or a future day, and otherwise a count followed by 天未, as a prefix for the caller
		// to complete.
		long daysNow = dt.getTime() / (1000 * 3600 * 24);
		long todaydaysNow = cal.getTimeInMillis() / (1000 * 3600 * 24);
		int days = (int) (todaydaysNow - daysNow);
		if(days<=0){
			return "已";
		}else{
			return days+"天未";
		}
	}

	public static int formatTime5(long time){
		Date dt = new Date(time);
		Calendar cal = Calendar.getInstance();
		// The raw epoch-day difference, negative for a time on a later UTC day.
		long daysNow = dt.getTime() / (1000 * 3600 * 24);
		long todaydaysNow = cal.getTimeInMillis() / (1000 * 3600 * 24);
		int days = (int) (todaydaysNow - daysNow);
		return days;
	}
    
    public static String formatTimeGap(long secondTime){
        long sec = 0;
        long min = 0;
        long hour = 0;
        StringBuffer sb = new StringBuffer();
        // Splits a count of seconds. Hours and minutes are omitted when zero, and seconds are
        // always appended: 3725 gives 1小时2分钟5秒, 3600 gives 1小时0秒, and 59 gives 59秒.
        if(secondTime >= 60 * 60){
           hour = secondTime / 3600;
           if(secondTime % 3600 != 0){
               if(secondTime % 3600 >= 60){
                   min = secondTime % 3600 / 60;
                   sec = secondTime % 3600 % 60 ;
                   if (sec == 0){
                   	sec = 0;
                   }
               }else{
                   sec = secondTime % 3600;
               }
           }
        }else{
            min = secondTime / 60;
            sec = secondTime % 60;
            if (sec == 0){
            	sec = 0;
            }
        }
        if(hour != 0){
            sb.append(hour).append("小时");
        }
            if(min !=0){
                sb.append(min).append("分钟");
            }
            sb.append(sec).append("秒");
        
        return sb.toString();
    }

	public static String formatTimeWithMs(long ms){

		// Under an hour, minutes come from getMinByMs, so 90,000 ms gives 2分钟. Exact hour
		// multiples give only hours; otherwise the remainder goes through getMinByMs, so 3,690,000
		// ms gives 1小时2分钟.
		if (ms < 3600 * 1000){
			long mTime = getMinByMs(ms);

			return mTime+ "分钟";
		}else{
			long minusTime = ms % (3600 * 1000);
			if (minusTime == 0){
				return ms / (3600 * 1000) + "小时";
			}else{
				return ms / (3600 * 1000) + "小时" + getMinByMs(minusTime) + "分钟";
			}

		}

	}

	public static int getMinByMs(long ms){
		// Anything up to and including 60,000 ms gives 0. Above that, whole minutes are rounded
		// up: 120,000 gives 2 and 120,001 gives 3.
		if (ms <= 60 *1000){
			return 0;
		}else{
			long minusSecond = ms % (60 * 1000);
			if (minusSecond == 0){
				return (int)(ms/(60 * 1000));
			}else{
				return (int)(ms/(60 * 1000)) + 1;
			}

		}
	}

	/**
	 *  获取几分钟几秒
	 * @param time
	 * @return
	 */
	public static String formatTimeWithMs(long time, String defaultString) {
		// One second or less returns the caller's default. Under a minute, seconds are truncated.
		// Otherwise minutes and seconds are shown, with seconds dropped when zero: 125,000 gives
		// 2分钟5秒 and 120,500 gives 2分钟.
		if (time <= 1 * 1000) {
			return defaultString;
		} else if (time < 60 * 1000) {
			return (time / (1000)) + "秒";
		} else {

			int second = (int) ((time % (60 * 1000)) / (1000));
			int min = (int) (time / (60 * 1000));

			if (second > 0 && min > 0){
				return min + "分钟" + second + "秒";
			}else{
				return min + "分钟";
			}
		}
	}
	
	/**
	 *  获取几时几分或几分几秒
	 * @param time
	 * @return
	 */
	public static String[] formatTimeWithMs1(long time) {
		// Callers must handle an array of length 0 (one second or less) or length 2. The first
		// slot is empty for seconds-only values.
		if (time <= 1 * 1000) {
			return new String[]{};
		} else if (time < 60 * 1000) {
			return new String[]{"", (time / (1000)) + "秒"};
		} else {

			int min = (int) (time / (60 * 1000));
			// Above 100 minutes the pair switches to hours and minutes and drops the seconds.
			// 6,300,000 ms is 105 minutes and gives {1时, 45分}, while exactly 100 minutes stays
			// {100分, 0秒}.
			if (min > 100) {
				int hour = min / 60;
				int cMinute = min % 60;
				return new String[] { hour + "时", cMinute + "分"};
			}
			int second = (int) ((time % (60 * 1000)) / (1000));
			return new String[] { min + "分", second + "秒"};
		}
	}

	public static String getDate(long time) {
		String result = "";
		try {
			// Uses the shared sdf; any exception is swallowed and yields an empty string.
			result = sdf.format(new Date(time));
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 判断时间在0-7点之间为敏感时间
	 *
	 * @return
	 */
	public static boolean isSensityTime() {
		boolean result = false;
		final Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		// True from 00:00 through the 07:00 minute inclusive: 07:00:59 is true and 07:01 is false.
		if (hour >= 0 && hour <= 7){
			if (hour == 7){
				int min = c.get(Calendar.MINUTE);
				if (min == 0) {
					result = true;
				}
			}else{
				result = true;
			}
		}
		return result;
	}

	/**
	 * 今天显示"今天"，本周显示周几，本年显示MM月dd日，否则显示yyyy年MM月dd日
	 * 
	 * @return
	 */
	public static String getDate(String time, String ptype) {
		String result = "";
		final Calendar c = Calendar.getInstance();
		String currentTime = getCurrentTime("yyyy年MM月dd日");
		// Today is detected by comparing the 年月日 renderings of now and of the input.
		if(currentTime.equals(timeTypeChange(time, ptype, "yyyy年MM月dd日"))){
			result="今天";
		}else {
			Calendar ctime = Calendar.getInstance();
			ctime.setTime(timeToDate(ptype, time));
			// Same week requires equal YEAR and WEEK_OF_YEAR. Week numbering follows the default
			// locale's first day of the week, so the week boundary varies by locale.
			if (c.get(Calendar.YEAR)==ctime.get(Calendar.YEAR) && c.get(Calendar.WEEK_OF_YEAR)==ctime.get(Calendar.WEEK_OF_YEAR)) {
				result= parseWeekDate(ptype,time);
			}else{
				if (c.get(Calendar.YEAR)==ctime.get(Calendar.YEAR)) {
					result=timeTypeChange(time, ptype, "MM月dd日");
				}else {
					result=timeTypeChange(time, ptype, "yyyy年MM月dd日");
				}
			}
		}
		return result;

	}

	/**
	 * 与当前时间的距离：x年前、半年前、x月前、x天前、HH:mm 或 刚刚
	 * 
	 * @return
	 */
	public static String getDistanceWithCurrent(String time) {
		Date date = null;
		SimpleDateFormat entryFormat = new SimpleDateFormat(FEED_LOG_DATE_TIME_STAMP, Locale.CHINA);
		try {
			date = entryFormat.parse(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(null == date){
			// An unparsable input is returned as given.
			return time;
		}
		
		Date dt = new Date();
		String atime = entryFormat.format(dt);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(dt);

		int y1 = cal2.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
		int y2 = cal2.get(Calendar.MONTH) - cal.get(Calendar.MONTH);

		long daysNow = date.getTime() / (1000 * 3600 * 24);
		long todaydaysNow = cal2.getTimeInMillis() / (1000 * 3600 * 24);

		int days = (int) (todaydaysNow - daysNow);
		if (y1 >= 2) {
			return y1 + "年前";
		} else if (y1 == 1) {
			// For one calendar year apart, the months are counted across the boundary: 12 means or
			// more gives 1年前, 6 to 11 gives 半年前, and fewer gives n月前.
			int hour = 12 - cal.get(Calendar.MONTH) + cal2.get(Calendar.MONTH);
			if (hour >= 12) {
				return "1年前";
			}
			if (hour >= 6) {
				return "半年前";
			}
			return hour + "月前";
		} else if (y1 == 0) {
			if (y2 >= 2) {
				if(y2>=6){
					return "半年前";
				}else{
					return y2 + "月前";
				}
				
			} else if (y2 == 1) {
				// For one month apart, a 30-day month is assumed. A date on day 20 with now on day
				// 5 gives 30 - 20 + 5 = 15, so 15天前; a result above 30 becomes 1月前.
				int mintues = 30 - cal.get(Calendar.DAY_OF_MONTH) + cal2.get(Calendar.DAY_OF_MONTH);
				if(mintues>30){
					return "1月前";
				}else{
					return mintues + "天前";
				}
			} else if (y2 == 0) {
				// Within the same month, days come from UTC epoch-day division. Zero or fewer
				// shows the time, with the hour unpadded except that hour 0 prints as 00.
				if (days > 0) {
					return days + "天前";
				} else {
					String hour = (date.getHours() == 0 ? "00" : date.getHours() + "");
					String mintues = formatNumber(date.getMinutes());
					return hour + ":" + mintues;
				}
			}
		}
		// Reached only when the year or month difference is negative, meaning the time lies in a
		// later month or year.
		return "刚刚";
	}

	public static String formateLogDate(Date logDate) {
		// A non-null date uses Locale.CHINA, while the null branch formats the current time with
		// the default locale.
		if (logDate != null) {
			return new SimpleDateFormat(LOG_DATE_TIME_STAMP, Locale.CHINA)
					.format(logDate);
		}
		return new SimpleDateFormat(LOG_DATE_TIME_STAMP).format(getNowTime());
	}

	public static String formateLogDate2(Date logDate) {
		// Same contract as formateLogDate with a date-only pattern.
		if (logDate != null) {
			return new SimpleDateFormat(LOG_DATE_TIME_STAMP2, Locale.CHINA)
					.format(logDate);
		}
		return new SimpleDateFormat(LOG_DATE_TIME_STAMP2).format(getNowTime());
	}

	public static String getFeedLogDate() {
		// The current time as the 14-digit string that the parsing methods above accept.
		return new SimpleDateFormat(FEED_LOG_DATE_TIME_STAMP, Locale.CHINA)
				.format(getNowTime());
	}

    /**
     * 时间转字符串yyyyMMddHHmmss
     * @param time
     * @return
     */
    public static String getDateToS(long time) {
        // Inverse of parseNdDate for times with whole seconds; milliseconds are dropped.
        SimpleDateFormat catalogNameSdf = new SimpleDateFormat(
                FEED_LOG_DATE_TIME_STAMP, Locale.CHINA);
        return catalogNameSdf.format(new Date(time));
    }

    /**
     * 毫秒时长转换为 HH:mm:ss
     */
    public static String getDateTime(long time) {
        // Hours are not wrapped at 24: 3,725,000 ms gives 01:02:05 and 90,000,000 ms gives
        // 25:00:00. The rest values carry the minutes and seconds below one hour.
        int hour = (int) (time / TIME_MSEC / TIME_SECOND / TIME_SECOND);
        long rest = time % ONE_HOUR;
        int min = (int) (rest / TIME_MSEC / TIME_SECOND);
        int second = (int) (rest % ONE_MIN / TIME_MSEC);
        return (hour == 0 ? DOUBLE_ZERO : formatNumber(hour)) + ":"
                + (min == 0 ? DOUBLE_ZERO : formatNumber(min)) + ":" + formatNumber(second);
    }

	public static String getNetTime() {
		URL url = null;
		// 取得资源对象
		try {
			// Makes an HTTP request with 3-second connect and read timeouts and reads the Date
			// response header. getDate returns 0 when that header is absent, which formats as the
			// epoch in local time. Any exception, including Android's NetworkOnMainThreadException
			// when called on the main thread, yields an empty string.
			url = new URL("http://www.baidu.com");

		// 生成连接对象
		URLConnection uc = url.openConnection();
		// 发出连接
		uc.setConnectTimeout(3000);
		uc.setReadTimeout(3000);
		uc.connect();
		long ld = uc.getDate();
		DateFormat format = new SimpleDateFormat(SEARCH_TIME_FORMAT);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(ld);
		return format.format(calendar.getTime());
		} catch (Exception e) {
			e.printStackTrace();

		}
		return "";

	}

	public static int getIntervalDays(long interval) {
		// Truncates to whole days: 47 hours gives 1.
		return (int) (interval / (1000 * 3600 * 24));

	}

    public static long getZeroTime() {
        // Midnight of the current day in the fixed UTC+08:00 zone, whatever the device zone, as
        // epoch milliseconds.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));  
        cal.setTimeInMillis(System.currentTimeMillis());//设置特定日期);  
        cal.set(Calendar.HOUR_OF_DAY, 0);//设置小时;  
        cal.set(Calendar.MINUTE, 0);//设置分钟;  
        cal.set(Calendar.SECOND, 0);//设置秒;  
        cal.set(Calendar.MILLISECOND, 0);//设置毫秒;
        return cal.getTimeInMillis();
    }

	/**
	 * 获取指定某月第一天
	 * @param date
	 * @param month
	 * @return
	 */
	public static Calendar getFirstDayOfMonth(int date, int month) {
		// The first parameter is passed as the year and the month is 1-based. GregorianCalendar is
		// lenient, so a month of 13 rolls into the next year; only values below 1 are rejected.
		if(month < 1) {
			throw new IllegalArgumentException("parameter non valid, month must greater than 1");
		}
		Calendar calendar = new GregorianCalendar(date, month - 1, 1);
		return calendar;
	}

	/**
	 * 获取指定日历月最后一天
	 * @param calendar
	 * @return
	 */
	public static Calendar getLastdayOfMonth(Calendar calendar) {
		// Mutates and returns the caller's calendar. roll changes only DAY_OF_MONTH and wraps
		// within the month, so from day 1 it reaches the last day (29 in a leap second month);
		// from any other day it reaches the previous day.
		calendar.roll(Calendar.DAY_OF_MONTH, -1);
		return calendar;
	}

	/**
	 * 当前是否在2016年2月(date+1)日至22日之间
	 * @param date
	 * @return
	 */
	public static boolean is2016YearEnd(int date) {
		Logger.i("---》L", "date:"+date);
		boolean result = false;
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH 1 is the second month. For date = 5 this is true on days 6 through 22 of
		// that month in the hard-coded year.
		if(calendar.get(Calendar.YEAR) == 2016
				&& calendar.get(Calendar.MONTH) == 1
				&& calendar.get(Calendar.DAY_OF_MONTH) >= date+1
				&& calendar.get(Calendar.DAY_OF_MONTH) < 23){
			result = true;
		}
		Logger.i("---》L", "result:"+result);
		return result;
	}

	/**
	 * 当前是否为2016年2月8日
	 * @return
	 */
	public static boolean isYearFirst() {
		// True only on one hard-coded year, month index and day; isYearSecond and isYearEnd below
		// differ only in the day they test.
		boolean result = false;
		Calendar calendar = Calendar.getInstance();
		if(calendar.get(Calendar.YEAR) == 2016
				&& calendar.get(Calendar.MONTH) == 1
				&& calendar.get(Calendar.DAY_OF_MONTH) == 8){
			result = true;
		}
		return result;
	}

	/**
	 * 当前是否为2016年2月9日
	 * @return
	 */
	public static boolean isYearSecond() {
		boolean result = false;
		Calendar calendar = Calendar.getInstance();
		if(calendar.get(Calendar.YEAR) == 2016
				&& calendar.get(Calendar.MONTH) == 1
				&& calendar.get(Calendar.DAY_OF_MONTH) == 9){
			result = true;
		}

		return result;
	}

	/**
	 * 当前是否为2016年2月7日
	 * @return
	 */
	public static boolean isYearEnd() {
		boolean result = false;
		Calendar calendar = Calendar.getInstance();
		if(calendar.get(Calendar.YEAR) == 2016
				&& calendar.get(Calendar.MONTH) == 1
				&& calendar.get(Calendar.DAY_OF_MONTH) == 7){
			result = true;
		}

		return result;
	}

	public static boolean isSameDay(String currentTime, String previousTime) {
		// Invalid input throws here, whereas isSameMonth returns false. No parsing happens, so
		// only the leading eight characters (yyyyMMdd) are compared as text.
		if(currentTime == null || currentTime.length() < 14 || previousTime == null || previousTime.length() < 14){
			throw new IllegalArgumentException("currentTime or previousTime format is not correct!");
		}
		return currentTime.substring(0, 8).equals(previousTime.substring(0, 8));
	}

	public static boolean isSameMonth(String currentTime, String previousTime) {
		if(TextUtils.isEmpty(currentTime) || currentTime.length() < 14|| TextUtils.isEmpty(previousTime) || previousTime.length() < 14){
			return false;
		}
		// Compares the yyyyMM prefix as text.
		return currentTime.substring(0, 6).equals(previousTime.substring(0, 6));
	}

	public static String getCurrentTimestamp() {
		return getTimestamp(Calendar.getInstance());
	}

	public static String getEndTimestamp(Calendar calendar) {
		// The given day's last second as a 14-digit string, built through the shared DATE_STAMP.
		return DATE_STAMP.format(calendar.getTime()) + LAST_TIME;
	}

	public static String getTimestamp(long milliseconds) {
		Calendar calendar = Calendar.getInstance();
		Date date = new Date(milliseconds);
		calendar.setTime(date);
		return getTimestamp(calendar);
	}

	public static String getTimestamp(Calendar calendar) {
		// Formats through the shared TIME_STAMP, in the default zone and locale.
		return TIME_STAMP.format(calendar.getTime());
	}

	public static String getTwoMonthAgoTimestamp(String timestamp) throws Exception {
		// A ParseException from the shared formatter propagates to the caller.
		Date date = TIME_STAMP.parse(timestamp);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return getTwoMonthAgoTimestamp(calendar);
	}

	public static String getTwoMonthAgoTimestamp(Calendar calendar) {
		// Mutates the caller's calendar. The day is clamped to the target month, so day 30 of
		// month index 3 becomes day 28 or 29 of month index 1.
		calendar.add(Calendar.MONTH, -2);
		return TIME_STAMP.format(calendar.getTime());
	}

	public static String getYearMonthInLocal(String timestamp) {
		try {
			// A failure is logged and an empty string is returned; the output month is unpadded.
			Date dt = TIME_STAMP.parse(timestamp);
			return YEAR_MONTH_STAMP.format(dt);
		} catch (ParseException e) {
			Logger.e("DateUtil", "getYearMonthInLocal occurs exception!");
		}
		return "";
	}

	public static String formatGroupTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat(PIC_TIME_GROUP_FORMAT,
				Locale.CHINA);
		// Dot-separated with no padding, so month 3, day 5 renders as year.3.5.
		return sdf.format(new Date(time));
	}

	public static String formatLogTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATA_RECORD_LOG_DATE_TIME_FORMAT,
				Locale.CHINA);
		// Full date with seconds and no space before the time.
		return sdf.format(new Date(time));
	}

	private static Date getNowDate() {
		Date currentTime;
		try {
			// Formatting and re-parsing through the day-only sdf drops the time, giving local
			// midnight of today; if that fails the full current time is used.
			currentTime = sdf.parse(sdf.format(new Date()));
		} catch (ParseException e) {
			currentTime = new Date();
		}
		return currentTime;

	}

	public static String longToDate(long time) {
		Date date = new Date(time);
		// Reads the public formatYYMMddHHmm field at call time, in the default locale.
		return new SimpleDateFormat(formatYYMMddHHmm).format(date);
	}

	public static String longToDate(long time, String pattern) {
		Date date = new Date(time);
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String longToDateOrStr(long time) {
		Calendar target = Calendar.getInstance();
		target.setTimeInMillis(time);
		Calendar now = Calendar.getInstance();
		Calendar today = (Calendar) now.clone();
		today.add(Calendar.DAY_OF_MONTH, 0);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		Calendar yesterday = (Calendar) now.clone();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		yesterday.set(Calendar.HOUR_OF_DAY, 0);
		yesterday.set(Calendar.MINUTE, 0);
		yesterday.set(Calendar.SECOND, 0);
		yesterday.set(Calendar.MILLISECOND, 0);
		Calendar beforeYesterday = (Calendar) now.clone();
		beforeYesterday.add(Calendar.DAY_OF_MONTH, -2);
		beforeYesterday.set(Calendar.HOUR_OF_DAY, 0);
		beforeYesterday.set(Calendar.MINUTE, 0);
		beforeYesterday.set(Calendar.SECOND, 0);
		beforeYesterday.set(Calendar.MILLISECOND, 0);
		String result;
		// Boundaries are local midnights. Anything at or after today's midnight, including future
		// times, is 今天; the two previous days get their own labels; older times show MM-dd HH:mm
		// without a year.
		if (!target.before(today)) {
			result = "今天";
		} else if (!target.before(yesterday)) {
			result = "昨天";
		} else if (!target.before(beforeYesterday)) {
			result = "前天";
		} else {
			Date date = new Date(time);
			result = new SimpleDateFormat(formatMMdd_HHmm).format(date);
		}
		return result;
	}

	/**
	 * @param dateString 字符串，格式为yyyy-MM-dd HH:mm:ss
	 */
	public static Date parseDate(String dateString) {
		// Returns null when the string does not match, through the two-argument overload.
		return parseDate(dateString, "yyyy-MM-dd HH:mm:ss");

	}

	/**
	 * @param pattern
	 *            String，目标格式
	 */
	public static Date parseDate(String dateString, String pattern) {
		java.text.DateFormat df = new java.text.SimpleDateFormat(pattern, Locale.CHINA);
		Date result = null;
		try {
			// Any exception, including null input, is printed and null is returned.
			result = df.parse(dateString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * parse date string to time
	 */
	public static long parseDate2Long(String dateString, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		long atime = System.currentTimeMillis();
		try {
			// On failure the current time is returned, so callers cannot tell a failed parse from
			// the present moment.
			atime = format.parse(dateString).getTime();
		} catch (Exception e) {
			Logger.e("DateUtils", "parse time error!");
		}
		return atime;
	}

	/**
	 * yyyyMMddHHmmss 转 yyyy-MM-dd
	 */
	public static String parseFotmatDateYMD(String dateString) {
		// parseNdDate falls back to the current time, so an unparsable input yields today's
		// yyyy-MM-dd.
		long atime = parseNdDate(dateString);
		try {
			Date date = new Date(atime);
			return new SimpleDateFormat(LOG_DATE_TIME_STAMP2).format(date);
		} catch (Exception e) {
			Logger.e("DateUtils", "parse time error!");
			return "";
		}
	}

    /**
     * 返回yyyyMMddHHmmss的Long 时间戳
     * @param dateString
     * @return
     */
    public static long parseNdDate(String dateString) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        long atime = System.currentTimeMillis();
        try {
            // On failure this returns the current time rather than signalling an error.
            atime = format.parse(dateString).getTime();
        } catch (Exception e) {
            Logger.e("DateUtils", "parse time error!");
        }
        return atime;
    }

	/**
	 * 返回 时间格式 为yyyy-MM-dd HH:mm:ss的Long时间戳
	 * @param dateString
	 * @return
	 */
	public static long parseSearchDate(String dateString) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		long atime = System.currentTimeMillis();
		try {
			// Same fallback as parseNdDate, for the yyyy-MM-dd HH:mm:ss pattern.
			atime = format.parse(dateString).getTime();
		} catch (Exception e) {
			Logger.e("DateUtils", "parse time error!");
		}
		return atime;
	}

	/**
	 * Compile-time constants referenced by methods earlier in the class.
	 */
	private static final String DATE_MONTH_DAY = "MM月dd日";
	private static final String DATE_YEAR_DATE_TIME = "yyyy-MM-dd HH:mm";
	private static final String DATE_DATE_TIME = "yy-MM-dd HH:mm";
	private static final String DOUBLE_ZERO = "00";
	/**
	 * Two spaces separate the date from the time in this pattern.
	 */
	private static final String DATE_MONTH_DATE_TIME = "yyyy年MM月dd日  HH:mm";
	/**
	 * yyyy-MM-dd HH:mm
	 */
	public static String formatToTimeNew(long time) {
		SimpleDateFormat catalogNameSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return catalogNameSdf.format(new Date(time));
	}
	/**
	 * XXXX年XX月XX日
	 */
	public static String formatToTimeOnlyDate(long time) {
		SimpleDateFormat catalogNameSdf = new SimpleDateFormat("yyyy年MM月dd日");
		return catalogNameSdf.format(new Date(time));
	}
	/**
	 * 判断两个时间戳是否为同一天
	 * @param time1
	 * @param time2
	 * @return
	 */
	public static boolean isTheSameDay(long time1, long time2) {
		String time11 = DateUtil.formatToTimeNew(time1);
		String time22 = DateUtil.formatToTimeNew(time2);
        //比较两个时间戳的时间字符格式
        if(time11.substring(0, 10).compareTo(time22.substring(0, 10)) == 0){
        	return true;
        }
		return false;
	}
}
