package com.chinamobile.mcloud.sdk.common.util;


public class CloudSdkDateUtil {
    public static Object timeToDate(String a0, String a1) { return null; }
    public static String timeTypeChange(String a0, String a1, String a2) { return null; }
}
