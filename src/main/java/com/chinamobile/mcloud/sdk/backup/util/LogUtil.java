/*
 * Filters log calls by a configurable level before passing them on to Logger, and offers simple
 * timing and debug-only assertions. Each level method logs only when the current level's number is
 * at least that of the message's level, so the default DEBUG level decides what passes until init
 * replaces it. The timing methods share one static start time, so starting a new measurement
 * overwrites any running one.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.util.Log;

import com.chinamobile.mcloud.sdk.backup.bean.LogLevel;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.util.Map;

public final class LogUtil {
    private static long time;

    private static LogLevel currentLevel = LogLevel.DEBUG;

    private LogUtil() {
    }

    public static void assertTrue(boolean exception) {
        assertTrue(exception, "should be true!");
    }

    public static void assertTrue(boolean exception, String adviceMsg) {
        // Throws only while debug logging is enabled; otherwise a false condition is ignored.
        if (isDebugEnabled() && (!exception)) {
            throw new RuntimeException(adviceMsg);
        }
    }

    public static void d(String tag, String msg) {
        if (isLogable(LogLevel.DEBUG)) {
            Logger.d(tag, msg);
        }
    }

    public static void d(String tag, String message, Throwable e) {
        if (isLogable(LogLevel.DEBUG)) {
            Logger.d(tag, message, e);
        }
    }

    public static void e(String tag, String msg) {
        if (isLogable(LogLevel.ERROR)) {
            Logger.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        if (isLogable(LogLevel.ERROR)) {
            Logger.e(tag, msg, e);
        }
    }

    public static void endRecordTime() {
        long now = System.currentTimeMillis();
        // Reports whole seconds by integer division, so 2500 ms shows as 2s. Without an earlier
        // start call, time is 0 and the result equals the current epoch time.
        long used = now - time;
        d("RecordTime", "endRecordTime used time : " + (used / 1000) + "s");
    }

    public static void endRecordTime(String msg) {
        long now = System.currentTimeMillis();
        long used = now - time;
        d("RecordTime", msg + " used time : " + used + "ms");
    }

    public static LogLevel getLogLevel() {
        return currentLevel;
    }

    public static void i(String tag, String msg) {
        if (isLogable(LogLevel.INFO)) {
            Logger.i(tag, msg);
        }
    }

    private static void iLFCurrentStack(String tag) {
        // The exception is created only to capture the current stack and is never thrown; callers
        // reach this through s, which applies the INFO check.
        Logger.i(tag, Log.getStackTraceString(new RuntimeException("MCloud_StackTrace")));
    }

    public static void init(Map<String, String> loggerParams) {
        if (loggerParams != null && !loggerParams.isEmpty()) {
            // The level comes from the "log-level" entry; a null or empty map keeps the current
            // level.
            String logleve = loggerParams.get("log-level");
            currentLevel = LogLevel.getLogLevelByName(logleve);
        }
    }

    public static boolean isDebugEnabled() {
        return isLogable(LogLevel.DEBUG);
    }

    public static boolean isInfoEnabled() {
        return isLogable(LogLevel.INFO);
    }

    private static boolean isLogable(LogLevel logLevel) {
        return currentLevel.level >= logLevel.level;
    }

    public static void s(String tag) {
        if (isLogable(LogLevel.INFO)) {
            iLFCurrentStack(tag);
        }
    }

    public static void startRecordTime() {
        time = System.currentTimeMillis();
        d("RecordTime", "startRecordTime currentTime=" + time);
    }

    public static void startRecordTime(String msg) {
        time = System.currentTimeMillis();
        d("RecordTime", msg + " currentTime=" + time);
    }

    public static void v(String tag, String msg) {
        if (isLogable(LogLevel.VERBOSE)) {
            Logger.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isLogable(LogLevel.WARN)) {
            Logger.w(tag, msg);
        }
    }
}
