package com.cmcc.sso.sdk.util;

import android.util.Log;

/** Log of the sign-in SDK. */
public class Logger2 {

    private static final String TAG = "CMCC_SSO";

    public static void logWithTag(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logMessage(String message) {
        Log.d(TAG, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
