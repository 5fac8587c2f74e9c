/*
 * Stores and reads simple values in an Android SharedPreferences file opened in private mode. Most
 * writes funnel into the add overloads, which commit synchronously and report success. Reads and
 * the put helpers get their Context from CloudSdkApplication. The add and remove overloads use the
 * caller's Context but open the same default file. Objects are saved as Gson JSON strings by
 * putObject and parsed back by getObject or getListType.
 */
package com.chinamobile.mcloud.sdk.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Set;

public class SharePreferencesUtil {
    
    /**
     * Returns false for a null context or empty key. A value of any other type, including null,
     * puts nothing but still commits, so the result can be true without anything being written.
     */
    public static boolean add(Context context, String key, Object value) {
        if (context == null) {
            return false;
        }
        SharedPreferences sharePreferences = getSharePreferences(context);
        if (TextUtils.isEmpty(key) || sharePreferences == null) {
            return false;
        }
        SharedPreferences.Editor editor = sharePreferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        }

        // commit writes synchronously and returns whether the write succeeded, which is why
        // callers get a boolean instead of apply's fire-and-forget.
        return editor.commit();
    }

    /**
     * Null or empty sets are rejected rather than stored. A null context also yields false,
     * because getSharePreferences returns null for it.
     */
    public static boolean add(Context context, String key, Set<String> value) {
        SharedPreferences sharePreferences = getSharePreferences(context);
        if (TextUtils.isEmpty(key) || value == null || value.isEmpty() || sharePreferences == null) {
            return false;
        }
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putStringSet(key, value);
        return editor.commit();
    }

    /**
     * 读取数据： 第一个参数，为获取值是的key 第二个参数，为没有获取到时的默认值；
     */
    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sharePreferences = getSharePreferences();
        return sharePreferences != null ?
                sharePreferences.getBoolean(key, defValue) : defValue;
    }

    /**
     * Every no-Context read and put goes through here, so CloudSdkApplication must be initialised
     * before any of them is called.
     */
    private static Context getGlobalContext() {
        return CloudSdkApplication.getInstance().getGlobalContext();
    }
    /**
     * 读取数据： 第一个参数，为获取值是的key 第二个参数，为没有获取到时的默认值；
     */
    public static int getInt(String key, int defValue) {
        SharedPreferences sharePreferences = getSharePreferences();
        return sharePreferences != null ?
                sharePreferences.getInt(key, defValue) : defValue;
    }
    /**
     * Takes a Type so generic collections keep their element types. Malformed JSON is caught and
     * returns null. The getString call sits outside the try, so a non-string value under the key
     * still throws.
     */
    public static <T> T getListType(String key,Type type) {
        String json = getString(key, "");
        T mdata ;
        try {
            mdata = new Gson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            mdata = null;
        }
        return mdata;
    }
    /**
     * 读取数据： 第一个参数，为获取值是的key 第二个参数，为没有获取到时的默认值；
     */
    public static Long getLong(String key, Long defValue) {
        SharedPreferences sharePreferences = getSharePreferences();
        return sharePreferences == null ?
                defValue : sharePreferences.getLong(key, defValue);
    }
    /**
     * Counterpart of putObject for non-generic classes; parse failures return null.
     */
    public static <T> T getObject(String key, Class<T> clazz) {
        String json = getString(key, "");
        T mdata ;
        try {
            mdata = new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            mdata = null;
        }
        return mdata;
    }

    private static SharedPreferences getSharePreferences() {
        return getSharePreferences(getGlobalContext());
    }

    /**
     * 获取默认的SharePreferences
     * @param context
     */
    public static SharedPreferences getSharePreferences(Context context) {
        if (context == null) {
            return null;
        }
        // Mode 0 is MODE_PRIVATE. This single file name is shared by every method in the class
        // except the named overload below.
        return context.getSharedPreferences("china_mobile_share_preferences_default", 0);
    }

    /**
     * 获取指定名字的SharePreferences
     * @param context
     * @param name 根据名字，获取不同的存储数据
     */
    public static SharedPreferences getSharePreferences(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        return context.getSharedPreferences(name, 0);
    }

    /**
     * 读取数据： 第一个参数，为获取值是的key 第二个参数，为没有获取到时的默认值；
     */
    public static String getString(String key, String defValue) {
        SharedPreferences sharePreferences = getSharePreferences();
        return sharePreferences != null ?
                sharePreferences.getString(key, defValue) : defValue;
    }

    /**
     * The primitive is boxed, so it reaches add's Object overload and takes the Boolean branch.
     * The commit result is discarded.
     */
    public static void putBoolean(String key, boolean value) {
        add(getGlobalContext(), key, value);
    }

    /**
     * 保存数据： 第一个参数为保存的key，第二个参数为要保存的值
     * @param key
     * @param value
     */
    public static void putInt(String key, int value) {
        add(getGlobalContext(), key, value);
    }

    /**
     * A null Long matches no branch in add, so nothing is stored.
     */
    public static void putLong(String key, Long value) {
        add(getGlobalContext(), key, value);
    }
    /**
     * Serialises with Gson and stores the JSON under the key as an ordinary string, so getString
     * returns the raw JSON.
     */
    public static void putObject(String key, Object value) {
        putString(key,new Gson().toJson(value));
    }
    public static void putString(String key, String value) {
        add(getGlobalContext(), key, value);
    }
    public static boolean remove(Context context, String key) {
        SharedPreferences sharePreferences = getSharePreferences(context);
        if (TextUtils.isEmpty(key) || sharePreferences == null) {
            return false;
        }
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.remove(key);
        return editor.commit();
    }
    /**
     * Same as the Context overload, but it uses the global context.
     */
    public static boolean remove(String key) {
        SharedPreferences sharePreferences = getSharePreferences(getGlobalContext());
        if (TextUtils.isEmpty(key) || sharePreferences == null) {
            return false;
        }
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.remove(key);
        return editor.commit();
    }

}
