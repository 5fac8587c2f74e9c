/*
 * Reports whether a click comes too soon after the previous one, 800 ms by default or a custom
 * window; both overloads share one static timestamp.
 */
package com.chinamobile.mcloud.sdk.base.util;

//连击工具类
public class DoubleClickUtil {
    private static long lastClickTime = 0;
    private static final long TIME = 800;

    public static boolean isFastClick() {
        boolean ret = false;
        long curClickTime = System.currentTimeMillis();
        if (Math.abs(curClickTime - lastClickTime) < TIME) {
            ret = true;
        }
        // The timestamp is updated even for a fast click, so steady rapid clicking keeps returning
        // true.
        lastClickTime = curClickTime;
        return ret;
    }
    public static boolean isFastClick(long time) {
        boolean ret = false;
        long curClickTime = System.currentTimeMillis();
        if (Math.abs(curClickTime - lastClickTime) < time) {
            ret = true;
        }
        lastClickTime = curClickTime;
        return ret;
    }

}
