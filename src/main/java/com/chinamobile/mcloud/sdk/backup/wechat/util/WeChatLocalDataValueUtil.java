/*
 * Holds the last value put for each string key in one static map; clearing stores null instead of
 * removing, so a cleared key and a never-set key both read as null.
 */
package com.chinamobile.mcloud.sdk.backup.wechat.util;

import java.util.HashMap;

/**
 * 微信存储工具类，应保持对上层不感知，仅保存最后一次赋值的数据
 */
public class WeChatLocalDataValueUtil {
    private static HashMap<String, Object> values = new HashMap<>();

    public static void clearValue(String key) {
        values.put(key, null);
    }

    public static Object getValue(String key) {
        return values.get(key);
    }

    public static Object getValue(String key, boolean clear) {
        Object result = values.get(key);
        // With clear true the value can be read once, since later reads return null.
        if (clear) {
            values.put(key, null);
        }
        return result;
    }

    public static void putValue(String key, Object o) {
        values.put(key, o);
    }
}
