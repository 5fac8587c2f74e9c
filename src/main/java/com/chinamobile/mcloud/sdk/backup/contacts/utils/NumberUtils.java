/*
 * Small numeric helpers for the backup screens: parsing that returns a fallback instead of
 * throwing, a cached random generator, phone-number masking, and percent text for progress
 * display; only the generator is kept as shared state.
 */
package com.chinamobile.mcloud.sdk.backup.contacts.utils;

import java.security.SecureRandom;
import java.text.NumberFormat;
import java.util.Random;

public final class NumberUtils {

	private NumberUtils() {
	}

	private static Random mRandom;

	/**
	 * Creates a SecureRandom and caches it. Only if that constructor throws is a time-seeded
	 * Random stored, and because the fallback fails the instanceof check, the next call tries
	 * SecureRandom again.
	 */
	public static Random getRandom() {
		if (mRandom == null || !(mRandom instanceof SecureRandom)) {
			try {
				mRandom = new SecureRandom();
			} catch (Exception e) {
				mRandom = new Random(System.currentTimeMillis());
			}
		}
		return mRandom;
	}

	public static int parseInt(String numStr) {
		int num = 0;
		try {
			// Null, empty, non-numeric or out-of-range input such as "12a" leaves num at 0 after
			// the stack trace is printed; parseLong below behaves the same way.
			num = Integer.parseInt(numStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}

	public static int parseInt(String numStr, int defValue) {
		int num = defValue;
		try {
			num = Integer.parseInt(numStr);
		} catch (Exception e) {
			return defValue;
		}
		return num;
	}

	public static long parseLong(String numStr) {
		long num = 0;
		try {
			num = Long.parseLong(numStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}

	public static String getSecretPhone(String phone) {
		StringBuffer sb = new StringBuffer(phone);
		// Keeps the first three and last three characters, so "12345678901" becomes "123*****901".
		// A six-character input gets the stars inserted between its halves; shorter input makes
		// start exceed end, and replace throws.
		sb.replace(3, phone.length() - 3, "*****");
		return sb.toString();
	}

	private static final int NUMBER_HUNDRED = 100;

	public static String getPercent(int value1, int maxValue) {
		StringBuffer sb = new StringBuffer();
		NumberFormat numberFormat;
		// A non-positive max is shown as 100%. Otherwise, under the default locale, getPercent(1,
		// 3) gives "33%  (1/3)" and getProgress(1, 3) gives just "33%".
		if (maxValue > 0) {
			numberFormat = NumberFormat.getPercentInstance();
			sb.append(numberFormat.format((float) value1 / (float) maxValue));
		} else {
			numberFormat = NumberFormat.getPercentInstance();
			sb.append(numberFormat.format(1.0));
		}
		sb.append("  ");
		sb.append("(");
		sb.append(value1);
		sb.append("/");
		sb.append(maxValue);
		sb.append(")");
		return sb.toString();
	}

	public static String getProgress(int value1, int maxValue) {
		StringBuffer sb = new StringBuffer();
		NumberFormat numberFormat;
		if (maxValue > 0) {
			numberFormat = NumberFormat.getPercentInstance();
			sb.append(numberFormat.format((float) value1 / (float) maxValue));
		} else {
			numberFormat = NumberFormat.getPercentInstance();
			sb.append(numberFormat.format(1.0));
		}
		return sb.toString();
	}

}
