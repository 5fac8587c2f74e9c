/*
 * Holds static helpers shared across the MCS code: timestamps in the yyyyMMddHHmmss form, a Base64
 * login token, uppercase and lowercase hex encoding with MD5, file name and CJK checks, XML
 * escaping and CDATA wrapping, and mapping a file extension to a media type code.
 */
package com.huawei.mcs.common;

import android.text.TextUtils;

import com.huawei.mcs.api.patch.util.FileNameUtil;
import com.huawei.tep.utils.LogUtil2;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CommonUtil
{
	private static final char[] HEX_DIGITS = new char[]
	{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

	/**
	 * Formats the current local time as 14 digits, e.g. "20240131235959" for the last second of
	 * that day in the yyyyMMddHHmmss pattern.
	 */
	public static String getNowString()
	{
		Date dt = new Date();
		SimpleDateFormat matter1 = new SimpleDateFormat("yyyyMMddHHmmss");
		String data = matter1.format(dt);
		LogUtil2.info("CommonUtil", "getStringToday data = " + data);

		return data;
	}

	public static String getDateAfterDays(long days)
	{
		Date dt = new Date();
		// Milliseconds in one day; days times this is computed in long, and negative days move the
		// result into the past.
		long A = 24 * 60 * 60 * 1000;
		dt.setTime(dt.getTime() + days * A);
		SimpleDateFormat matter1 = new SimpleDateFormat("yyyyMMddHHmmss");
		String data = matter1.format(dt);
		LogUtil2.info("CommonUtil", "getTimesLater data = " + data);

		return data;
	}

	/**
	 * Returns null if either argument is null. Otherwise it encodes the UTF-8 bytes of
	 * "mobile:<phone>:<token>" with Base64 flag 2 (NO_WRAP).
	 */
	public static String buildToken(String token, String phone)
	{
		if (token == null || phone == null)
		{
			return null;
		}
		String tokenTmp = "mobile:" + phone;
		tokenTmp = tokenTmp + ":" + token;
		byte[] bytes = tokenTmp.getBytes(StandardCharsets.UTF_8);
		tokenTmp = android.util.Base64.encodeToString(bytes, 2);
		return tokenTmp;
	}

	/**
	 * Uppercase hex with two characters per byte. Masking before the shift keeps negative bytes in
	 * range, e.g. (byte)0xAB gives "AB".
	 */
	public static String toHex(byte[] data)
	{
		StringBuilder r = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++)
		{
			r.append(HEX_DIGITS[((data[i] & 0x000000F0) >>> 4)]);
			r.append(HEX_DIGITS[(data[i] & 0x0000000F)]);
		}
		return r.toString();
	}

	// 判读当前字符是否是汉字
	private static boolean isCjkChar(final char c)
	{
		final Character.UnicodeBlock cub = Character.UnicodeBlock.of(c);
		return cub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| cub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| cub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| cub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
				|| cub == Character.UnicodeBlock.GENERAL_PUNCTUATION
				|| cub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| cub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}

	/**
	 * Returns true if the name contains any of the nine characters listed below; a null fileName
	 * throws NullPointerException.
	 */
	public static boolean containsIllegalFileChar(String fileName)
	{
		String[] illegalCharacters = new String[]
		{"\\", "/", ":", "*", "?", "\"", "<", ">", "|"};
		for (String key : illegalCharacters)
		{
			if (fileName.contains(key))
			{
				return true;
			}
		}
		return false;
	}

	public static boolean isEmpty(Object[] objects)
	{
		if (objects != null && objects.length > 0)
		{
			return false;
		}
		return true;
	}

	public static boolean isEmpty(String[] strings)
	{
		if (strings != null && strings.length > 0)
		{
			return false;
		}
		return true;
	}

	/**
	 * length is capped to the array size, but start is not taken into account, so start plus
	 * length must stay within oArray or the copy throws ArrayIndexOutOfBoundsException.
	 */
	public static String[] subArray(String[] oArray, int start, int length)
	{
		if (length > oArray.length)
		{
			length = oArray.length;
		}
		String[] nArray = new String[length];
		for (int i = 0; i < length; i++)
		{
			nArray[i] = oArray[i + start];
		}
		return nArray;
	}

	/**
	 * Only "&amp;" is turned back into "&"; other entities are left as they are.
	 */
	public static String unescapeAmp(String value)
	{
		if (value != null)
			value = value.replace("&amp;", "&");
		return value;
	}

	/**
	 * 判断是否包含汉字字符
	 * 
	 * @param strName
	 *            包含汉字的字符串
	 * @return boolean true:字符串包含汉字 false:字符串不包含汉字
	 */
	public static boolean containsCjk(String strName)
	{
		boolean result = false;
		if (strName != null)
		{
			// 判断是否有汉字的标志
			char[] ch = strName.toCharArray();
			for (char c : ch)
			{
				if (isCjkChar(c))
				{
					return true;
				}
			}
		}
		return result;
	}

	private static Map<String, String> fileTypeMap = null;

	// 扩展名到类型码：1 图片，2 音频，3 视频
	private static void initFileTypeMap()
	{
		fileTypeMap.put("png", "1");
		fileTypeMap.put("jpg", "1");
		fileTypeMap.put("gif", "1");
		fileTypeMap.put("jpeg", "1");
		fileTypeMap.put("bmp", "1");

		fileTypeMap.put("mp3", "2");
		fileTypeMap.put("wav", "2");
		fileTypeMap.put("wma", "2");
		fileTypeMap.put("aac", "2");
		fileTypeMap.put("amr", "2");

		fileTypeMap.put("mp4", "3");
		fileTypeMap.put("3gp", "3");
	}

	/** Escapes the XML special characters of a value; null stays null. */
	public static String escapeXml(String value)
	{
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Null or empty input gives "". Each "]]>" inside the text is split across two CDATA sections
	 * so it cannot end the section early, e.g. "a]]>b" becomes "<![CDATA[a]]]]><![CDATA[>b]]>".
	 */
	public static String wrapCdata(String source)
	{
		if (TextUtils.isEmpty(source))
		{
			return "";
		}
		StringBuffer buf = new StringBuffer();
		buf.append("<![CDATA[");
		String repalceStr = source.replaceAll("]]>", "]]]]><![CDATA[>");
		buf.append(repalceStr);
		buf.append("]]>");
		return buf.toString();
	}

	/**
	 * Returns -1 when no extension is found, 1, 2 or 3 for the extensions mapped in
	 * initFileTypeMap, and 5 for any other extension. The map is built lazily inside this
	 * synchronized method.
	 */
	public synchronized static int getFileTypeCode(String source)
	{
		source = FileNameUtil.getExtension(source);
		if (source == null)
			return -1;
		String type;
		if (fileTypeMap == null)
		{
			fileTypeMap = new HashMap<String, String>();
			initFileTypeMap();
		}
		type = fileTypeMap.get(source);

		int ret = 5;

		if (type != null && type.equals("1"))
			ret = 1;
		else if (type != null && type.equals("2"))
			ret = 2;
		else if (type != null && type.equals("3"))
			ret = 3;

		return ret;
	}

	/**
	 * Lowercase hex, with bytes under 0x10 padded to two digits, e.g. 0x0A gives "0a". The string
	 * is encoded in the platform default charset, and null is returned only if MD5 is unavailable.
	 */
	public static String md5(String string)
	{
		byte[] hash = null;
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(string.getBytes());
			hash = md.digest();
		}
		catch (NoSuchAlgorithmException e)
		{
			LogUtil2.error("CommonUtil", "COUNT MD5 failed! str :" + string);
			e.printStackTrace();
			return null;
		}
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < hash.length; i++)
		{
			if ((0xFF & hash[i]) < 0x10)
				hex.append("0" + Integer.toHexString((0xFF & hash[i])));
			else
				hex.append(Integer.toHexString(0xFF & hash[i]));
		}
		return hex.toString();
	}

}
