package com.chinamobile.mcloud.sdk.base.util;


public class NumberUtil {
    public static long parseLong(Object a0) { return 0; }
    public static String readableFileSize(Object a0) { return null; }
    public static Object getRandom() { return null; }
}
