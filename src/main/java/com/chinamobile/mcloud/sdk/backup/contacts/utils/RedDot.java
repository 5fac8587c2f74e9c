/*
 * Red-dot flags kept in memory for the process's lifetime, in one static array under fixed slots 1
 * to 4. Unset slots read as false. Also formats badge counts capped at 99.
 */
package com.chinamobile.mcloud.sdk.backup.contacts.utils;

import android.content.Context;
import android.util.SparseArray;

public class RedDot {
    public static SparseArray<Boolean> mArray = new SparseArray<>(3);

    public static void setAlbum(boolean show) {
        mArray.put(1, show);
    }

    public static void setWechat(boolean show) {
        mArray.put(4, show);
    }

    public static void setContact(boolean show) {
        mArray.put(2, show);
    }

    public static void setSMS(boolean show) {
        mArray.put(3, show);
    }

    public static boolean isPicExist() {
        return mArray.get(1, false);
    }


    public static boolean isWechatExist() {
        return mArray.get(4, false);
    }


    public static boolean isContactExist() {
        return mArray.get(2, false);
    }


    public static boolean isSMSExist() {
        return mArray.get(3, false);
    }


    public static int getMsgCount(Context context) {
        return 0;
    }



    public static String getAdjStr(int count) {
        // For example, 120 and 99 both give "99+", 5 gives "5", and zero or a negative number
        // gives an empty string.
        if (count >= 99) {
            return "99+";
        }
        if (count > 0) {
            return count + "";
        }
        return "";
    }

    public static int getAdjCount(int count) {
        // Clamps the count to the range 0 to 99, so 150 becomes 99 and -3 becomes 0.
        return Math.max(Math.min(count, 99), 0);
    }

}
