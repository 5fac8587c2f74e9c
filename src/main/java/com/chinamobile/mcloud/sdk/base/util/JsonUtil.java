package com.chinamobile.mcloud.sdk.base.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Converts between objects and JSON with Gson. parseJsonArray splits an array with org.json and
 * passes each element to parseJsonObject, and parseObject reads an OkHttp body and does the same.
 * Failures are logged and turn into "" or null instead of exceptions.
 */
public class JsonUtil {
	public static String object2JsonString(Object obj) {

		String jsonString = "";
		// A null object, or a Gson failure, gives "".
		if (obj != null) {
			try {
				jsonString = new Gson().toJson(obj);
			} catch (Exception e) {
				Logger.e("==Json解析异常==", "Object switch JsonString error");
				e.printStackTrace();
			}
		}
		return jsonString;

	}

	public static <T> List<T> parseJsonArray(String jsonString, Class<T> object) {

		JSONArray jsonArray = null;
		List<T> objectList = null;
		try {
			Logger.i("==JsonArray解析==", "jsonString = " + jsonString);
			jsonArray = new JSONArray(jsonString);
		} catch (JSONException e) {
			Logger.e("==Json解析异常==", "JsonString switch Object error");
			e.printStackTrace();
		}
		// Malformed input gives null, while a valid empty array gives an empty list; elements that
		// fail to parse are dropped.
		if (jsonArray != null) {
			objectList = new ArrayList<T>();
			for (int i = 0; i < jsonArray.length(); i++) {
				T obj = parseJsonObject(jsonArray.optString(i), object);
				if (obj != null) {
					objectList.add(obj);
				}
			}
		}
		return objectList;
	}

	public static <T> T parseJsonObject(String jsonString, Class<T> object) {

		T obj = null;
		// An empty string gives null without calling Gson.
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				Logger.printJson("==Json解析==", "jsonString = \n" + "\n" + jsonString);
				obj = new Gson().fromJson(jsonString, object);
			} catch (Exception e) {
				Logger.e("==Json解析异常==", "JsonString switch Object error");
				e.printStackTrace();
			}
		}
		return obj;

	}

	public static <T> T parseObject(Response response, Class<T> object) {

		T obj = null;
		if (response != null) {
			ResponseBody responseBody = response.body();
			if (responseBody != null) {
				try {
					// string() reads the whole body, and a ResponseBody can be consumed only once.
					String jsonString = responseBody.string();
					Logger.printJson("==Json解析==", "null");
					obj = parseJsonObject(jsonString, object);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return obj;

	}
}
