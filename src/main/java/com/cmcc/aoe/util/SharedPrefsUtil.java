/*
 * Reads and writes single values in the private SharedPreferences file share_date, choosing the
 * typed put or get from the runtime class name of the value or default.
 */
package com.cmcc.aoe.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtil {

	/**
	 *  将key-value数据存入
	 * @param context 上下文
	 * @param key 存入的key
	 * @param value 存入的value
	 */
	public static void putValue(Context context, String key, Object value) {
		// A null value fails here on getClass. Types other than String, Integer, Boolean, Float
		// and Long match no branch, so commit writes nothing new.
		String type = value.getClass().getSimpleName();
		SharedPreferences sharedPreferences = context.getSharedPreferences("share_date", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		if ("String".equals(type)) {
			editor.putString(key, (String) value);
		} else if ("Integer".equals(type)) {
			editor.putInt(key, (Integer) value);
		} else if ("Boolean".equals(type)) {
			editor.putBoolean(key, (Boolean) value);
		} else if ("Float".equals(type)) {
			editor.putFloat(key, (Float) value);
		} else if ("Long".equals(type)) {
			editor.putLong(key, (Long) value);
		}

		// commit writes synchronously, so the value is saved when this returns.
		editor.commit();
	}

	/**
	 *
	 * @param context 上下文
	 * @param key  存入的key
	 * @param defaultObject 默认类型数据
	 * @return  object型数据，需要自己在取的时候类型转化
	 */
	public static Object getValue(Context context, String key, Object defaultObject) {
		// The default decides the type read: getValue(ctx, "n", 0) autoboxes to Integer and calls
		// getInt, returning the stored int or 0. An unsupported default type returns null, and a
		// null default fails on getClass.
		String type = defaultObject.getClass().getSimpleName();
		SharedPreferences sharedPreferences = context.getSharedPreferences("share_date", Context.MODE_PRIVATE);

		if ("String".equals(type)) {
			return sharedPreferences.getString(key, (String) defaultObject);
		} else if ("Integer".equals(type)) {
			return sharedPreferences.getInt(key, (Integer) defaultObject);
		} else if ("Boolean".equals(type)) {
			return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
		} else if ("Float".equals(type)) {
			return sharedPreferences.getFloat(key, (Float) defaultObject);
		} else if ("Long".equals(type)) {
			return sharedPreferences.getLong(key, (Long) defaultObject);
		}

		return null;
	}

}
