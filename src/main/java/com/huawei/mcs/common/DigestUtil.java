/*
 * Computes an MD5 digest of a string and encodes digest bytes as uppercase hexadecimal.
 */
package com.huawei.mcs.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class DigestUtil
{
	/**
	 * 字符对应的Hexadecimal
	 */
	private static final char HEX_DIGITS[] = "0123456789ABCDEF".toCharArray();

	/**
	 * 计算MD5摘要
	 * 
	 * @param str
	 *            计算摘要前的字符串参数
	 * @return String 十六进制的摘要字符串
	 * @throws NoSuchAlgorithmException
	 */
	public static String md5Hex(String str) throws NoSuchAlgorithmException
	{
		if (str == null)
			return null;
		// Uses the platform default charset, so the same string can hash differently on platforms
		// with different defaults.
		byte[] bytes = str.getBytes();
		String strResult = null;
		MessageDigest md = MessageDigest.getInstance("MD5"); // 算法名称
		md.update(bytes);
		strResult = toHex(md.digest());
		return strResult;
	}

	/**
	 * The mask by 15 after the shift removes the sign bits of negative bytes, so (byte)0xF0 gives
	 * "F0"; output is uppercase, unlike CommonUtil.md5.
	 */
	public static String toHex(byte bytes[])
	{
		StringBuilder r = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++)
		{
			r.append(HEX_DIGITS[(bytes[i] >> 4) & 15]);
			r.append(HEX_DIGITS[bytes[i] & 15]);
		}

		return r.toString();
	}
}
