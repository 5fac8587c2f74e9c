package com.chinamobile.mcloud.sdk.trans.okgo.utils;

import java.util.Locale;

public class DateUtils {
    /** mm:ss of a duration in milliseconds. */
    public static String timeParse(long duration) {
        long seconds = Math.round(duration / 1000.0);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
