/*
 * Stores small key/value settings in two places: Settings.System when the app holds
 * WRITE_SETTINGS, and in every case an encrypted JSON file at .AOE/files/.info on external
 * storage. Writes go to both, and getString prefers the Settings value, falling back to the file
 * when that is empty. File access is a read-modify-write of the whole JSON object, guarded by one
 * static lock so that writers in this process do not lose each other's keys.
 */
package com.cmcc.aoe.util;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**********************************************************************************
 *
 *	common参数存储类
 *	描述
 *		1.提供存储和获取文件的方法
 *
 *********/

public class ParamStore {

	private static final Object lock = new Object();
	private static final File externalDir = Environment.getExternalStorageDirectory();

	public static String getString(Context ctx, String key) {
		if (ctx == null) {
			AoeLogger.logWarn("CommParams", "getSPString context == null");
			return "";
		}

		// Returns null when neither store has the key. For example, without the permission, after
		// putInt(ctx, "k", 5) the file holds the Integer 5, the String cast fails, and getString
		// returns null.
		String result = null;
		if (hasWriteSettingsPermission(ctx)) {
			try {
				result = Settings.System.getString(ctx.getContentResolver(), key);
			} catch (Exception e) {
				AoeLogger.logVerbose("CommParams", "getString " + key + " exception. ");
			}
		}
		if (TextUtils.isEmpty(result)) {
			try {
				result = (String) getParam(ctx, key);
			} catch (Exception e) {
				AoeLogger.logVerbose("CommParams", "cast to String " + key + " Exception. ");
			}
		}
		return result;
	}

	// 读取JSONObject
	private static JSONObject readParams(Context context) {
		// A missing file, unreadable data or bad JSON all yield an empty object, so the next
		// writeParam replaces the file with just its own key.
		JSONObject params = new JSONObject();
		try {
			File dir = new File(externalDir, ".AOE/files/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File paramFile = new File(dir, ".info");
			if (paramFile.exists()) {
				FileInputStream in = new FileInputStream(paramFile);
				byte[] read = new byte[in.available()];
				in.read(read);
				String stringz = new String(read, "UTF-8");
				in.close();
				// The ciphertext is read as UTF-8 text and decrypted by CryptoUtil before parsing.
				String decrypt = CryptoUtil.decrypt(stringz);
				params = new JSONObject(decrypt);
			}
		} catch (Exception e) {

			AoeLogger.logVerbose("CommParams", "get params exception: " + e);
		}
		return params;
	}

	/**
	 *
	 * @param ctx 上下文
	 * @param key 键
	 * @param value 值
	 */
	public static void putInt(Context ctx, String key, int value) {
		if (ctx == null) {
			AoeLogger.logWarn("CommParams", "putSPInt context == null");
			return;
		}

		if (hasWriteSettingsPermission(ctx)) {
			try {
				Settings.System.putInt(ctx.getContentResolver(), key, value);
			} catch (Exception e) {
				AoeLogger.logVerbose("CommParams", "putInt " + key + " Exception. " + e);
			}
		}
		// The file copy is written even when the Settings write succeeded, so both stores hold the
		// value.
		writeParam(ctx, key, value);
	}

	// 写入params
	private static boolean writeParam(Context context, String key, Object value) {
		// Holds the lock across the read and the write so no other writer in this process can slip
		// in between.
		synchronized (lock) {
			JSONObject params = readParams(context);
			if (params.opt(key) != null) {
				params.remove(key);
			}

			try {
				params.put(key, value);
				File dir = new File(externalDir, ".AOE/files/");
				if (!dir.exists()) {
					dir.mkdirs();
				}

				String filename = ".info";
				File paramFile = new File(dir, filename);
				String data = CryptoUtil.encrypt(params.toString());
				// When encryption yields nothing, the existing file is left as it was and false is
				// returned.
				if (TextUtils.isEmpty(data)) {
					return false;
				}
				// Deleting first and creating anew means the file holds only the fresh ciphertext.
				if (paramFile.exists()) {
					paramFile.delete();
				}
				if (paramFile.createNewFile()) {
					FileOutputStream out = new FileOutputStream(paramFile);
					out.write(data.getBytes());
					out.close();
				}
				return true;
			} catch (Exception e) {
				AoeLogger.logVerbose("CommParams", "write params exception: " + e);
				return false;
			}
		}
	}

	/**
	 *
	 * @param ctx 上下文
	 * @param key 键
	 * @param value 值
	 */
	public static boolean putString(Context ctx, String key, String value) {
		if (ctx == null) {
			AoeLogger.logWarn("CommParams", "putSPString context == null");
			return false;
		}
		if (hasWriteSettingsPermission(ctx)) {
			try {
				Settings.System.putString(ctx.getContentResolver(), key, value);
			} catch (Exception e) {
				AoeLogger.logVerbose("CommParams", "putString " + key + " Exception. ");
			}
		}
		// The result reflects only the file write; a failed Settings write is logged and ignored.
		return writeParam(ctx, key, value);
	}

	private static Object getParam(Context context, String key) {
		synchronized (lock) {
			JSONObject params = readParams(context);
			return params.opt(key);
		}
	}

	private static boolean hasWriteSettingsPermission(Context context) {
		if (AoeUtil.hasPermission(context, "android.permission.WRITE_SETTINGS")) {
			return true;
		}
		return false;
	}

}
