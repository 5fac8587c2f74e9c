package com.chinamobile.mcloud.sdk.base.util;

/** Reports caught exceptions to the log with the current user, for crash analysis. */
public class CrashReportUtil {
    private static volatile String userId;

    public static void setUserId(String id) {
        userId = id;
    }

    public static void postCatchedException(Throwable t) {
        Logger.e("CrashReport", "user " + userId + ": " + t, t);
    }
}
