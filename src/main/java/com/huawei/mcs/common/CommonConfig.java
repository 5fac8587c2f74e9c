/*
 * Reads string settings from the private SharedPreferences file "common_config", where every key
 * has the prefix "ComConf_", and keeps each result in a static in-memory cache.
 */
package com.huawei.mcs.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.mcs.base.McsContextHolder;

public class CommonConfig
{
	private static final androidx.collection.ArrayMap<String, Object> cache = new androidx.collection.ArrayMap<String, Object>();
	private static SharedPreferences prefs = null;

	private static SharedPreferences getPreferences()
	{
		// The preferences are opened lazily on first use, so McsContextHolder must already hold a
		// context by then.
		if (prefs == null)
		{
			prefs = McsContextHolder.getContext().getSharedPreferences("common_config", Context.MODE_PRIVATE);
		}
		return prefs;
	}

	public static String get(String name, String def)
	{
		String key = "ComConf_" + name;
		Object value = cache.get(key);
		if (value != null)
			return (String)value;
		// Whatever comes back, including the caller's default when the key is absent, is cached. A
		// later call with a different default for that key therefore returns the first value, as
		// long as it was non-null.
		value = getPreferences().getString(key, def);
		cache.put(key, value);
		return (String)value;
	}
}
