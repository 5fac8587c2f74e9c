package com.chinamobile.mcloud.sdk.base.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Values the SDK's screens hand each other for the life of the process. */
public class CloudCacheMemoryUtil {
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    public static void put(String key, Object value) {
        if (value == null) CACHE.remove(key);
        else CACHE.put(key, value);
    }

    public static Object get(String key) {
        return CACHE.get(key);
    }

    /** The int held under the key, or the default when none is. */
    public static int get(String key, int defaultValue) {
        Object value = get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public static void remove(String key) {
        CACHE.remove(key);
    }
}
