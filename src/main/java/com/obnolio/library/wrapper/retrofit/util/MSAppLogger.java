package com.obnolio.library.wrapper.retrofit.util;

import android.util.Log;

public class MSAppLogger {
    public static final String TAG = "MSLibrary";
    public static final String TAG1 = "*upload";

    /**
     * Own DEBUG flag, off by default; nothing logs until the app sets it true.
     */
    public static class BuildConfig {
        public static boolean DEBUG = false;
    }

    private MSAppLogger() {
    }

    /**
     * Output looks like com.x.Foo.load(): msg for the code that called d/e/i/v/w.
     */
    protected static String buildMessage(String msg) {
        // Index 2 skips buildMessage and the logging wrapper to reach their caller; any extra call
        // layer names the wrong method.
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
        return new StringBuilder()
                .append(caller.getClassName())
                .append(".")
                .append(caller.getMethodName())
                .append("(): ")
                .append(msg)
                .toString();
    }

    /**
     * The DEBUG check comes first so the stack walk is skipped when logging is off.
     */
    public static void d(String msg) {
        if (BuildConfig.DEBUG) Log.d(TAG, buildMessage(msg));
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.d(tag, buildMessage(msg));
    }

    public static void d(String msg, Throwable tr) {
        if (BuildConfig.DEBUG) Log.d(TAG, buildMessage(msg), tr);
    }

    public static void e(String msg) {
        if (BuildConfig.DEBUG) Log.e(TAG, buildMessage(msg));
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.e(tag, buildMessage(msg));
    }

    public static void e(String msg, Throwable tr) {
        if (BuildConfig.DEBUG) Log.e(TAG, buildMessage(msg), tr);
    }

    public static void i(String msg) {
        if (BuildConfig.DEBUG) Log.i(TAG, buildMessage(msg));
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.i(tag, buildMessage(msg));
    }

    public static void i(String msg, Throwable tr) {
        if (BuildConfig.DEBUG) Log.i(TAG, buildMessage(msg), tr);
    }

    public static void v(String msg) {
        if (BuildConfig.DEBUG) Log.v(TAG, buildMessage(msg));
    }

    public static void v(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.v(tag, buildMessage(msg));
    }

    public static void v(String msg, Throwable tr) {
        if (BuildConfig.DEBUG) Log.v(TAG, buildMessage(msg), tr);
    }

    public static void w(String msg) {
        if (BuildConfig.DEBUG) Log.w(TAG, buildMessage(msg));
    }

    public static void w(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.w(tag, buildMessage(msg));
    }

    public static void w(String msg, Throwable tr) {
        if (BuildConfig.DEBUG) Log.w(TAG, buildMessage(msg), tr);
    }

    /**
     * Logs the throwable with only the caller prefix as its message.
     */
    public static void w(Throwable tr) {
        if (BuildConfig.DEBUG) Log.w(TAG, buildMessage(""), tr);
    }
}
