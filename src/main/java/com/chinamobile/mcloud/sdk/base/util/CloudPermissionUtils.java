package com.chinamobile.mcloud.sdk.base.util;


public class CloudPermissionUtils {
    public static Object permission(String a0, String a1) { return null; }
    public static Object SimpleCallback() { return null; }
    public static void launchAppDetailsSettings() {}
    public static Object permission(String a0) { return null; }
}
