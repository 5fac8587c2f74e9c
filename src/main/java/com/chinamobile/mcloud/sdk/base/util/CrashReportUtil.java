package com.chinamobile.mcloud.sdk.base.util;


public class CrashReportUtil {
    public static void setUserId(String a0) {}
    public static void postCatchedException(IllegalStateException a0) {}
}
