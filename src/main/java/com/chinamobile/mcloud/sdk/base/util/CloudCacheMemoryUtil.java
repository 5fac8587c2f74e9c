package com.chinamobile.mcloud.sdk.base.util;

import com.chinamobile.mcloud.sdk.common.data.FamilyFileSelectedContentParam;

public class CloudCacheMemoryUtil {
    public static void put(String a0, int a1) {}
    public static void remove(String a0) {}
    public static FamilyFileSelectedContentParam get(String a0) { return null; }
    public static Object get(String a0, int a1) { return null; }
}
