package com.chinamobile.mcloud.sdk.base.util;

import android.util.Log;

/** The SDK's log: hands on to android.util.Log under one tag prefix. */
public class Logger {
    private static final String PREFIX = "CloudSdk-";

    private static String tag(Object tag) {
        return PREFIX + tag;
    }

    public static void v(String tag, String msg) { Log.v(tag(tag), String.valueOf(msg)); }
    public static void d(String tag, String msg) { Log.d(tag(tag), String.valueOf(msg)); }
    public static void i(String tag, String msg) { Log.i(tag(tag), String.valueOf(msg)); }
    public static void w(String tag, String msg) { Log.w(tag(tag), String.valueOf(msg)); }
    public static void e(String tag, String msg) { Log.e(tag(tag), String.valueOf(msg)); }
    public static void d(String tag, String msg, Throwable t) { Log.d(tag(tag), String.valueOf(msg), t); }
    public static void i(String tag, String msg, Throwable t) { Log.i(tag(tag), String.valueOf(msg), t); }
    public static void w(String tag, String msg, Throwable t) { Log.w(tag(tag), String.valueOf(msg), t); }
    public static void e(String tag, String msg, Throwable t) { Log.e(tag(tag), String.valueOf(msg), t); }

    public static void printJson(String tag, String json) {
        Log.d(tag(tag), String.valueOf(json));
    }
}
