package com.chinamobile.mcloud.sdk.base.util;


public class AppUpdateUtil {
    public static void startUpdateApp(Object a0, Object a1) {}
}
