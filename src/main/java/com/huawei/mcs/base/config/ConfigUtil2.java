/*
 * Helpers for the config layer. They serialise a string map to flat XML, merge a parsed XML config
 * into a target map and can persist it through McsConfig, read and write private app files, and
 * AES-encrypt or decrypt bytes. deriveKey builds the key by hashing device identifiers into a
 * 16-byte salt and running it through Pbkdf2. Every file and device lookup needs
 * McsContextHolder.init to have set the context.
 */
package com.huawei.mcs.base.config;

import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.huawei.mcs.base.McsContextHolder;
import com.huawei.mcs.common.CommonUtil;
import com.huawei.mcs.common.DigestUtil;
import com.huawei.mcs.common.XmlMapParser;
import com.huawei.tep.utils.LogUtil2;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ConfigUtil2 {
	/**
	 * Only values pass through escapeXml; keys become tag names as given. Entries follow the map's
	 * iteration order, and an empty map yields <root></root>.
	 */
	public static String toXml(Map<String, String> map) {
		StringBuffer sb = new StringBuffer();
		sb.append("<root>");
		java.util.Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			String key = entry.getKey();
			String value = entry.getValue();
			value = CommonUtil.escapeXml(value);
			sb.append("<").append(key).append(">").append(value).append("</").append(key).append(">");
		}
		sb.append("</root>");
		return sb.toString();
	}

	/**
	 * Saved values are stringified with String.valueOf, so null becomes the text null, while
	 * target receives the original objects. Saving runs before the merge, so a save failure leaves
	 * target unchanged.
	 */
	public static void loadConfig(Map<String, Object> target, String fileName, boolean isNeedSave) throws Exception {
		Map<String, Object> configMap = XmlMapParser.getInstance().parseXml(fileName);
		if (isNeedSave) {
			Map<String, String> tempMap = new HashMap<String, String>();
			java.util.Iterator<Map.Entry<String, Object>> iterator = configMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();
				String key = entry.getKey();
				String value = String.valueOf(entry.getValue());
				tempMap.put(key, value);
			}

			McsConfig.saveConfig(tempMap);
		}
		target.putAll(configMap);
	}

	public static void writeFile(byte[] data, String fileName) throws Exception {
		BufferedOutputStream bufferStream = null;
		try {
			// Mode 0 is Context.MODE_PRIVATE, so an existing file is overwritten, not appended to.
			FileOutputStream fileStream = McsContextHolder.getContext().openFileOutput(fileName, 0);
			bufferStream = new BufferedOutputStream(fileStream);
			bufferStream.write(data);
			bufferStream.flush();
		} finally {
			if (bufferStream != null) {
				try {
					bufferStream.close();
				} catch (IOException e) {
					LogUtil2.warn("ConfigUtil", "wr.close() failed", e);
				}
			}
		}
	}

	public static boolean isConflictReportEnabled() {
		if (McsConfig.getObject("Mcs_ConflictStatus_Report") == null) {
			return false;
		}
		// Any non-zero Integer enables reporting and a missing key disables it.
		return ((Integer) McsConfig.getObject("Mcs_ConflictStatus_Report")).intValue() == 0 ? false : true;
	}

	// 16-byte salt from android id, optionally the MAC address and the device id, padded with '+'
	private static byte[] buildDeviceSeed(int secFactor) throws NoSuchAlgorithmException {
		byte[] seed = new byte[16];

		String androidId = Settings.Secure.getString(McsContextHolder.getContext().getContentResolver(), "android_id");
		String szImei = "szImei";
		// Lower levels mix in more identifiers. Below 3 the telephony device id replaces the fixed
		// fallback when present, and below 2 the Wi-Fi MAC is added. Level 1 hashes
		// androidId|mac|deviceId; level 3 hashes androidId|szImei.
		if (secFactor < 3) {
			TelephonyManager tm = (TelephonyManager) McsContextHolder.getContext().getSystemService("phone");
			String deviceId = tm.getDeviceId();
			if (deviceId != null) {
				szImei = deviceId;
			}
		}
		String imeiString = "";
		if (secFactor < 2) {
			WifiManager wm = (WifiManager) McsContextHolder.getContext().getSystemService("wifi");
			String m_szMacAddress = wm.getConnectionInfo().getMacAddress();
			imeiString = androidId.concat("|").concat(m_szMacAddress).concat("|");
		} else {
			imeiString = androidId.concat("|");
		}
		imeiString = imeiString.concat(szImei);

		String md5Str = DigestUtil.md5Hex(imeiString);
		byte[] md5Bytes = md5Str.getBytes();
		if (md5Bytes.length >= 16) {
			for (int i = 0; i < 16; i++) {
				seed[i] = md5Bytes[i];
			}
		} else {
			for (int i = 0; i < md5Bytes.length; i++) {
				seed[i] = md5Bytes[i];
			}
			for (int i = md5Bytes.length; i < 16; i++) {
				seed[i] = '+';
			}
		}
		return seed;
	}

	public static byte[] deriveKey(int level) throws InvalidKeyException, NoSuchAlgorithmException {
		// placeholder key material
		byte[] passphrase = new byte[512];

		byte[] seed = buildDeviceSeed(level);

		// One HMAC block with 3 iterations is cut to 16 bytes, an AES-128 key length, so the same
		// device and level always give the same key.
		byte[] dk = Pbkdf2.pbkdf2(16, passphrase, 512, seed, 16, 3);
		return dk;
	}

	public static byte[] encrypt(byte[] content, byte[] key) throws Exception {
		SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		// Mode 1 is Cipher.ENCRYPT_MODE; the bare "AES" transformation leaves mode and padding to
		// the provider default.
		cipher.init(1, secretKey);
		return cipher.doFinal(content);
	}

	public static byte[] decrypt(byte[] content, byte[] key) throws Exception {
		SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		// Mode 2 is Cipher.DECRYPT_MODE; the key must equal the one given to encrypt.
		cipher.init(2, secretKey);
		return cipher.doFinal(content);
	}

	public static byte[] readFile(String fileName) throws Exception {
		FileInputStream fis = null;
		try {
			fis = McsContextHolder.getContext().openFileInput(fileName);
			// One read call fills a buffer sized from available(); the byte count is only logged.
			byte[] data = new byte[fis.available()];
			int len = fis.read(data);
			LogUtil2.debug("ConfigUtil", "Read " + len + " btyes from file");
			return data;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					LogUtil2.warn("ConfigUtil", "wr.close() failed", e);
				}
			}
		}
	}
}
