package com.huawei.tep.utils;

/** The older log entry of the transfer layer; hands on to LogUtil2. */
public final class LogUtil {

    private LogUtil() {
    }

    public static void logException(String tag, String msg, Throwable t) {
        LogUtil2.error(tag, msg, t);
    }

    public static void logError(String tag, String msg) {
        LogUtil2.error(tag, msg);
    }
}
