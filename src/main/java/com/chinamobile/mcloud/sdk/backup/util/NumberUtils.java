/*
 * Formats progress as percentages, masks phone numbers, parses numbers with fallbacks and hands
 * out a shared random generator.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import java.security.SecureRandom;
import java.text.NumberFormat;
import java.util.Random;

public final class NumberUtils {
    private static Random mRandom;
    private static final int NUMBER_HUNDRED = 100;

    private NumberUtils() {

    }

    public static String getPercent(int progress, int total) {
        StringBuffer sb = new StringBuffer();
        // With a positive total, the percent is progress/total in the default locale's percent
        // format, so 3 of 4 gives "75%  (3/4)" in US English; a total of zero or less shows 100%.
        sb.append(total > 0 ?
                NumberFormat.getPercentInstance().format((float) progress / total) :
                NumberFormat.getPercentInstance().format(1.0))
                .append("  ")
                .append("(")
                .append(progress)
                .append("/")
                .append(total)
                .append(")");

        return sb.toString();
    }

    public static String getProgress(int progress, int total) {
        StringBuffer sb = new StringBuffer();
        sb.append(total > 0 ?
                NumberFormat.getPercentInstance().format((float) progress / total) :
                NumberFormat.getPercentInstance().format(1.0));
        return sb.toString();
    }

    public static Random getRandom() {
        // Once a SecureRandom is stored it is reused. If creating one throws, a time-seeded Random
        // is stored instead, and the next call tries SecureRandom again.
        if (mRandom == null || !(mRandom instanceof SecureRandom)) {
            try {
                mRandom = new SecureRandom();
            } catch (Exception e) {
                mRandom = new Random(System.currentTimeMillis());
            }
        }
        return mRandom;
    }

    public static String getSecretPhone(String phone) {
        StringBuffer sb = new StringBuffer(phone);
        // Keeps three characters at each end and puts five asterisks between them, so
        // "abcdefghijk" becomes "abc*****ijk". With fewer than six characters the end index falls
        // below the start and StringBuffer throws.
        sb.replace(3, phone.length() - 3, "*****");
        return sb.toString();
    }

    public static int parseInt(String value) {
        int result = 0;
        try {
            result = Integer.parseInt(value);

        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }
        return result;

    }

    /**
     * Unlike the one-argument form, a failure returns the given default without printing anything.
     */
    public static int parseInt(String value, int defaultValue) {
        try {
            defaultValue = Integer.parseInt(value);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static long parseLong(String value) {
        long result = 0L;

        try {
            result = Long.parseLong(value);

        } catch (Exception e) {
            e.printStackTrace();
            result = 0L;
        }
        return result;
    }
}
