/*
 * Static helpers for Android: closing cursors, dp and pixel conversion, hex digests, filtering
 * characters, repairing text mis-decoded as ISO-8859-1, reading device and SIM identifiers,
 * checking carrier and number formats, and testing network and storage state. Each method stands
 * alone and reads system services from the Context it is given. isOphone keeps its answer in a
 * static field after the first call, and getStringOfGarbled relies on isGarbled to decide when to
 * stop converting.
 */
package com.chinamobile.contacts.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 应用程序工具类
 *
 */
public class ApplicationUtils {
	public static final String SMS_SHORTCUT="sms_shortcut";
	public static final String CAIYUN_SHORTCUT="caiyun_shortcut";
	public static final String DIAL_SHORTCUT="dial_shortcut";
	public static final String CONTACTS_SHORTCUT="contacts_shortcut";
	private static final String TAG = "ApplicationUtils";
	private static final String ANDROID_CLIENT_ID = "4";
	private static String versionName;
	/**
	 * Null means not yet computed; isOphone fills it on first use.
	 */
	private static Boolean isOPhone;

	/**
	 * 关闭cursor
	 * 
	 * @param cursor
	 */
	public static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception e) {
				// Errors while closing are printed and swallowed, so callers can use this in a
				// finally block.
				e.printStackTrace();
			}
		}
	}

	private static void dialNumberForXiaoMi(Context paramContext,
			String paramString) {
		Intent localIntent = new Intent("android.intent.action.VIEW");
		// Opens a fixed dialer activity by component name, with the number passed as a tel: URI.
		localIntent.setClassName("com.android.contacts",
				"com.android.contacts.activities.TwelveKeyDialer");
		localIntent.setData(Uri.parse("tel:" + paramString));
		paramContext.startActivity(localIntent);
	}

	/**
	 * 功能：dip 2 px
	 * 
	 * @param context
	 * @param dipValue
	 * @return int
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10.3 dip at
		// density 2.0 gives 20.6 + 0.5 = 21.1, so 21.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 
	 * @param type  加密的算法类型
	 *   
	 * MD-5  MD5
	 * 
	 *  
	 * @param s  
	 *            要加密的字符串
	 * 
	 */
	public static String encrypt(String type, String s) {
		byte[] s1;
		MessageDigest message;
		StringBuffer buffer;
		try {
			message = MessageDigest.getInstance(type);
		} catch (Exception e) {
			e.printStackTrace();
			// An unknown algorithm name yields "" rather than an exception.
			return "";
		}
		// Uses the platform default charset to turn the text into bytes, so the digest of
		// non-ASCII input depends on that charset.
		message.update(s.getBytes());

		s1 = message.digest();

		buffer = new StringBuffer();
		int cur;

		for (int i = 0; i < s1.length; i++) {
			// The mask turns the signed byte into 0 to 255, and values under 16 get a leading zero
			// so each byte takes two hex digits: 0x0A becomes "0a".
			cur = s1[i] & 0xff;
			if (cur < 16)
				buffer.append("0");
			buffer.append(Integer.toHexString(cur));
		}
		return buffer.toString();
	}

	/**
	 * 过滤特殊字符，保留：字母、数字、汉字、中英文标点；下划线会被去掉
	 */
	public static String filterString(CharSequence str1){
		// Underscores are removed first because \w matches '_', so the pattern below would keep
		// them.
		String str = str1.toString().replace("_", "");
    	// Keeps ASCII letters and digits, CJK characters U+4E00 to U+9FA5, the full-width comma,
    	// ideographic full stop, full-width semicolon and colon, the ideographic comma, and ASCII
    	// , . : ; only. For example, "a_b!c，" becomes "abc，".
    	String regEx="[^\\w\u4E00-\u9FA5\uFF0C\u3002\uFF1B\uFF1A\u3001,.:;]+";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }
	
	/**
	 * 生成由length个随机整数拼接而成的字符串
	 * 
	 * @param length
	 * @return String
	 */
	public static String generateString(int length) {
		StringBuffer sb = new StringBuffer();
		Random r = new Random();
		for (int i = 0; i < length; i++) {
			// Each nextInt can add up to 11 characters, a minus sign included, so the result is
			// longer than length characters.
			sb.append(r.nextInt());
		}
		return sb.toString();
	}
	
	public static String getClientId() {
		return ANDROID_CLIENT_ID;
	}

	/**
	 * 获取手机IMEI串号
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceIMEI(Context context) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (!TextUtils.isEmpty(mTelephonyMgr.getDeviceId())) {
			return mTelephonyMgr.getDeviceId();
		} else {
			return "";
		}

	}

	public static String getIMEIAndIMSI(Context context) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String str = "";
		if (!TextUtils.isEmpty(mTelephonyMgr.getDeviceId())) {
			str = mTelephonyMgr.getDeviceId();
		}

		if (!TextUtils.isEmpty(mTelephonyMgr.getSubscriberId())) {
			// The "|" separator is always present: an empty device id with a subscriber id gives
			// "|id", and neither gives "|".
			str = str + "|" + mTelephonyMgr.getSubscriberId();
		} else {
			str = str + "|";
		}
		return str;
	}

	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		if (info.getMacAddress() != null) {
			return info.getMacAddress();
		}
		return "unknown";
	}

	/**
	 * 获取手机品牌
	 */
	public static final String getMobileBrand() {
		String brand = android.os.Build.BRAND;
		if ("".equals(brand)) {
			return "unknown";
		}
		return brand;
	}

	/**
	 * 获取手机生产厂商（大写），未知时返回手机型号
	 */
	public static final String getMobileManufacturer() {
		String manufacturer = android.os.Build.MANUFACTURER;
		// If the manufacturer is "unknown" in any case, the model is returned as is, without
		// upper-casing.
		if (manufacturer.toUpperCase().equals("UNKNOWN")) {
			return getMobileModel();
		}
		return manufacturer.toUpperCase();
	}

	/**
	 * 获取手机型号
	 */
	public static final String getMobileModel() {
		return android.os.Build.MODEL;
	}

	public static String getPhoneMark(Context context) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String result = null;
		// Falls back to the Wi-Fi MAC address when there is no device id, and returns "" if both
		// are null.
		if (TextUtils.isEmpty(mTelephonyMgr.getDeviceId())) {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			result = info.getMacAddress();
		} else {
			result = mTelephonyMgr.getDeviceId();
		}
		return result == null ? "" : result;
	}

	/**
	 * 将乱码按iso8859-1转回utf-8，最多重复maxTimes+1次
	 */

	public static String getStringOfGarbled(String string, int maxTimes) {
		String tempStr = string;

		// Each round converts once and lowers maxTimes; recursion stops when the text no longer
		// looks garbled or maxTimes drops below 0. With maxTimes 0 there is at most one
		// conversion, and an unsupported charset returns null.
		if (isGarbled(tempStr) && maxTimes >= 0) {
			try {
				tempStr = new String(tempStr.getBytes("iso8859-1"), "utf-8");
			} catch (UnsupportedEncodingException e) {
				tempStr = null;
				return tempStr;
			}
			return getStringOfGarbled(tempStr, --maxTimes);
		}

		return tempStr;
	}

	/**
	 * 得到手机SIM卡的subscriber id
	 * 
	 * @param context
	 * @return String
	 */
	public static String getSubscriberId(Context context) {
		String temp = "";
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		temp = mTelephonyMgr.getSubscriberId();
		if (TextUtils.isEmpty(temp)) {
			temp = "unknown";
		}
		return temp;
	}

	/**
	 * 获取当前终端系统版本号
	 * 
	 * @return 系统版本号
	 */
	public static int getSystemVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	public static boolean isCMCCPhone(String phone) {
		boolean isMatchFourthPrefix = false;
		if (TextUtils.isEmpty(phone)) {
			return false;
		}
		if (phone.length() > 11) {
			// Keeps only the last 11 characters, so a prefixed form like "+8613912345678" is
			// checked as "13912345678".
			phone = phone.substring(phone.length() - 11);
		}

		String str = "^1(3[4-9]|47|5[012789]|8[2378])\\d{8}$";

		Pattern regex1 = Pattern.compile(str);
		Matcher matcher1 = regex1.matcher(phone);
		isMatchFourthPrefix = matcher1.matches();

		// This one exact number is rejected even though it matches the pattern.
		if (phone.equals("13800138000")) {
			return false;
		}
		return isMatchFourthPrefix;
	}

	public static boolean isChinaMobileNet(Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telManager.getSimOperator();
		String type = "";
		String MNC = "";
		if (operator != null && operator.length() > 4) {
			// getSimOperator gives the mobile country code in its first three digits and the
			// network code after them; only country 460 with network 00, 02 or 07 returns true.
			type = operator.substring(0, 3);
			MNC = operator.substring(3, 5);
		}

		if (type.equals("460") && (MNC.equals("00") || MNC.equals("02") || MNC.equals("07"))) {
			return true;
		}
		return false;
	}

	public static boolean isExternalStorageAvailable() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**
	 * 判断字符串是否是乱码
	 * 
	 * @param string
	 * @return boolean
	 */
	public static boolean isGarbled(String string) {
		char[] csChar = string.toCharArray();
		int nCount = 0;
		int csLen = csChar.length;
		for (char temp : csChar) {
			// A character above U+00FF, such as a real CJK character, cannot come from Latin-1
			// decoding, so the text is treated as not garbled.
			if (temp > 0xFF)
				return false;
			if (temp == '?')
				nCount++;
		}
		// csLen * 0 is always 0, so a single '?' makes a string with no character above U+00FF
		// count as garbled.
		if (nCount > csLen * 0)
			return true;

		// Reached only when every character is at most U+00FF and none is '?'.
		try {
			byte b[] = string.getBytes("iso8859-1");
			nCount = 0;
			for (byte temp : b) {
				if (temp == '?') {
					return false;
				} else if (temp >= 0) {
					nCount++;
				}
			}
			// All bytes non-negative means plain ASCII, which is not treated as garbled; "abc" and
			// "" return false. Any byte of 0x80 or more, as in "Ã©", falls through to true.
			if (nCount == b.length)
				return false;
		} catch (UnsupportedEncodingException e) {

		}
		return true;
	}

	public static boolean isNetworkAvailable(Context paramContext) {
		ConnectivityManager localConnectivityManager = (ConnectivityManager) paramContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (localConnectivityManager == null)
			return false;
		NetworkInfo[] arrayOfNetworkInfo = localConnectivityManager
				.getAllNetworkInfo();
		if (arrayOfNetworkInfo != null) {
			int i = 0;
			while (i < arrayOfNetworkInfo.length) {
				// True as soon as any network reports CONNECTED, whatever its type.
				if (arrayOfNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED)
					return true;
				i += 1;
			}
		}
		return false;
	}

	/**
	 * 是否为OPhone手机
	 * 
	 * @return
	 */
	public static boolean isOphone() {
		if (isOPhone == null) {
			isOPhone = getMobileManufacturer().contains("OPHONE");
		}
		return isOPhone.booleanValue();
	}

	public static boolean isPhoneNumber(String msisdn) {
		String regex = "^1([358])\\d{9}$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(msisdn);
		// Accepts 11-digit numbers starting with 13, 15 or 18, and any string at all that starts
		// with "147", whatever its length.
		if (msisdn.startsWith("147") || matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断是不是小米
	 */
	private static boolean isXiaoMi() {
		return Build.BRAND.toLowerCase().contains("xiaomi");
	}

	/**
	 * 获取屏幕宽度（像素）
	 */
	public static int phoneWidth(Context context) {
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels; // 屏幕宽度（像素）
	}

	/**
	 * 功能：px 2 dip
	 * 
	 * @param context
	 * @param pxValue
	 * @return int
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds the same way as dip2px: 45 px at density 3.0 gives 15.0 + 0.5 = 15.5, which
		// becomes 15.
		return (int) (pxValue / scale + 0.5f);
	}
}
