package com.chinamobile.mcloud.sdk.backup.util;

import java.util.HashMap;

/**
 * 页面间传递参数工具
 *
 */
public class PassValueUtil {

    /**
     * One process-wide map with no locking; values stay until cleared.
     */
    private static HashMap<String, Object> values = new HashMap<>();

    public static void clear(){
        values.clear();
    }
    /**
     * 清除某个特定key对应的值
     * @param key   数据key
     */
    public static void clearValue(String key){
        // The key stays mapped to null, so getValue returns null just as for an absent key.
        values.put(key, null);
    }

    /**
     * 获取某个特定key对应值
     * @param key   数据key
     * @return  值
     */
    public static Object getValue(String key){
        return values.get(key);
    }

    /**
     * 获取某个特定key对应的值，并根据flag设置是否清除数据。
     * @param key   数据key
     * @param flag  是否清除原值
     * @return  值
     */
    public static Object getValue(String key,boolean flag){
        Object obj = values.get(key);
        if(flag){
            values.put(key, null);
        }
        return obj;
    }

    /**
     * 存放某个特定key的值
     * @param key  数据key
     * @param obj  值
     */
    public static void putValue(String key,Object obj){
        values.put(key, obj);
    }

}
