package com.chinamobile.mcloud.sdk.common.util;


public class CloudSdkStringUtil {
    public static boolean safeEquals(Object a0, Object a1) { return false; }
    public static boolean isPhoneNumber(String a0) { return false; }
    public static String fuzzySensitiveText(String a0, String a1) { return null; }
    public static String formatOmitString(String a0, String a1, int a2) { return null; }
    public static String safeStringFormat(Object a0, Object a1, String a2) { return null; }
    public static Object isNotEmpty(String a0) { return null; }
    public static String safeStringFormat(Object a0, Object a1, Object a2, String a3) { return null; }
}
