package com.chinamobile.mcloud.sdk.common.util;

import android.content.Context;
import android.text.TextUtils;

/** Text helpers of the SDK's screens. */
public class CloudSdkStringUtil {
    public static boolean safeEquals(String a, String b) {
        return a != null && a.equals(b);
    }

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    /** A mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    /** Hides the middle of a phone number: 138****0001. */
    public static String fuzzySensitiveText(String s, String mask) {
        if (s == null || s.length() < 7) return s;
        StringBuilder sb = new StringBuilder(s.substring(0, 3));
        for (int i = 3; i < s.length() - 4; i++) sb.append(mask);
        return sb.append(s.substring(s.length() - 4)).toString();
    }

    /** The text cut to max characters, with the suffix when cut. */
    public static String formatOmitString(String s, String suffix, int max) {
        if (s == null || s.length() <= max) return s;
        return s.substring(0, max) + suffix;
    }

    /** A string resource formatted with the arguments; the bare resource when they don't fit it. */
    public static String safeStringFormat(Context context, int resId, Object... args) {
        String format = context.getString(resId);
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
