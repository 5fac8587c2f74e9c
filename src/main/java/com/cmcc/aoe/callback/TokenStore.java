/*
 * Persists tokens as small files under .AOE on external storage, one file per key. The key and the
 * value each go through CryptoUtil.encode and then toHex. The hex key names the file and is also
 * the property name inside it. storeToken is the entry point: it first removes any existing file
 * for the key via deleteToken, then writes a fresh one with saveToken when the value is non-empty.
 * All public methods synchronize on the single shared instance.
 */
package com.cmcc.aoe.callback;

import android.os.Environment;
import android.text.TextUtils;

import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.CryptoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class TokenStore {

	/**
	 * Resolved once, when the singleton is created at class load.
	 */
	private final String baseDir = Environment.getExternalStorageDirectory() + "/.AOE/";
	private static final TokenStore instance = new TokenStore();

	private TokenStore() {
	}

	public static TokenStore getInstance() {
		return instance;
	}

	/**
	 * Deletes and recreates the file before writing, so it ends up holding exactly one property,
	 * hexKey=hexValue, in Properties text format. Failures are logged and swallowed.
	 */
	public synchronized void saveToken(String key, String vlaue) {
		AoeLogger.writeLog("AoeHelperInternal", "===setProperty save token===");
		FileInputStream is = null;
		FileOutputStream os = null;
		try {
			String hexK = CryptoUtil.encode(key);
			String hexV = CryptoUtil.encode(vlaue);
			hexK = toHex(hexK);
			hexV = toHex(hexV);
			File f = new File(baseDir + hexK);
			if (f.exists()) {
				f.delete();
			}
			f.getParentFile().mkdirs();
			f.createNewFile();
			Properties props = new Properties();
			is = new FileInputStream(baseDir + hexK);
			os = new FileOutputStream(baseDir + hexK);
			// The file was just created empty, so load reads no entries and store writes only this
			// one.
			props.load(is);
			props.setProperty(hexK, hexV);
			props.store(os, null);
			is.close();
			os.close();
			AoeLogger.writeLog("AoeHelperInternal", "setProperty in sdcard/.AOE/" + key);
		} catch (Exception e) {
			e.printStackTrace();
			AoeLogger.writeLog("AoeHelperInternal", "setProperty error:" + key + "," + key);
		} finally {
			if (is != null) {
				try {
					is.close();
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Checks existence, file type and read/write access first, and returns false without deleting
	 * if any check fails. Otherwise the second check falls through to the delete branch, which
	 * also returns false.
	 */
	public synchronized boolean deleteToken(String key) {
		File f = new File(baseDir + toHex(CryptoUtil.encode(key)));
		if (!f.exists() || !f.isFile() || !f.canRead() || !f.canWrite()) {
			return false;
		}
		if (!f.exists() || !f.isFile()) {
			return true;
		} else {
			f.delete();
			return false;
		}
	}

	/**
	 * Appends each char's code as lowercase hex with no padding. For example, "Ab" gives "41" +
	 * "62" = "4162", while a newline gives just "a".
	 */
	public synchronized String toHex(String input) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < input.length(); i++) {
			sb.append(Integer.toHexString(input.charAt(i)));
		}
		return sb.toString();
	}

	/**
	 * Storing an empty or null value removes the existing token file and writes nothing. Any
	 * non-empty value replaces it, since deleteToken reports false both when no file was found and
	 * after deleting one.
	 */
	public synchronized void storeToken(String key, String value) {
		if (!deleteToken(key) && !TextUtils.isEmpty(value)) {
			saveToken(key, value);
		}
	}

}
