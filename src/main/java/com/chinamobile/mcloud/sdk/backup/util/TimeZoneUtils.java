package com.chinamobile.mcloud.sdk.backup.util;

import android.text.format.Time;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 时区时间戳转换，可将不同时区的时间统一转换成UTC时间
 *
 */
public class TimeZoneUtils {
    /**
     * 两次时间是否相等
     * @param timezone1 时区1
     * @param timestamp1 时间戳1
     * @param timezone2 时区2
     * @param timestamp2 时间戳2
     * @return  true相等，否则不相等
     */
    public static boolean equalTime(String timezone1, long timestamp1, String timezone2, long timestamp2) {
        // Both sides go through toUtc with the same local zone, so equal instants in different
        // zones compare as equal.
        return toUtc(timestamp1, timezone1) == toUtc(timestamp2, timezone2);
    }

    /**
     * 本地时区
     */
    private static String getLocalTimeZone() {
        return Time.getCurrentTimezone();
    }

    /**
     * 计算时区之间偏移量
     * @param from 时区1
     * @param to 时区2
     * @return 时区1与时区2标准偏移量的差值
     */
    private static int getOffset(String from, String to) {
        // Uses raw offsets only, so daylight saving is ignored. For an unknown ID,
        // TimeZone.getTimeZone returns GMT, giving offset 0. Example: "GMT+08:00" minus "UTC" is
        // 28,800,000 ms.
        return TimeZone.getTimeZone(from).getRawOffset() - TimeZone.getTimeZone(to).getRawOffset();
    }

    /**
     * 把指定时区的时间戳转换成本地时区
     * @param millis 需要转换timestamp
     * @param fromZone timestamp的时区
     * @return 转换后的时间戳
     */
    public static long toLocal(long millis, String fromZone) {
        return toLocal(millis, fromZone, getLocalTimeZone());
    }

    public static long toLocal(long millis, String fromZone, String localZone) {
        // localZone 与 fromZone 之间的偏移量
        int offset = getOffset(localZone, fromZone);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Subtracts (local − from). With local UTC+8 and from UTC, millis moves forward 8 hours.
        calendar.add(Calendar.MILLISECOND, -offset);
        return calendar.getTimeInMillis();
    }

    public static long toUtc(long millis, String fromZone) {
        return toUtc(millis, fromZone, getLocalTimeZone());
    }

    public static long toUtc(long millis, String fromZone, String localZone) {

        // localZone 与 fromZone 之间的偏移量
        int offset = getOffset(localZone, fromZone);
        int localUtcOffset = getOffset(localZone,"UTC");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Total shift is (local − UTC) − (local − from), i.e. from − UTC. With from and local both UTC+8 the second
        // term is 0, so 8 hours are taken off.
        calendar.add(Calendar.MILLISECOND, -(localUtcOffset - offset));
        return calendar.getTimeInMillis();
    }
}
