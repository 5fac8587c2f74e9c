/*
 * Wraps a single Gson instance for converting objects to and from JSON.
 */
package com.huawei.mcs.common;

import com.google.gson.Gson;

public class GsonHelper
{
	private Gson gson = null;

	public GsonHelper()
	{
		gson = new Gson();
	}

	public <T> T fromJson(String json, Class<? extends T> classOfT)
	{
		return gson.fromJson(json, classOfT);
	}

	public String toJson(Object object)
	{
		return gson.toJson(object);
	}
}
