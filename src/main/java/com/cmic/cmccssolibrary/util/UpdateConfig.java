/*
 * Stores string settings in the private SharedPreferences file updateconfig, hashing each key to
 * an uppercase MD5 hex string first. put, get and remove all apply the same md5 step, so a value
 * is found again only through its original key.
 */
package com.cmic.cmccssolibrary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UpdateConfig {

    private static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    private static String md5(String str) {
        // An empty or null string gives null instead of a digest.
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        byte[] bytes = messageDigest.digest();
        return toHex(bytes);
    }

    private static String toHex(byte[] bytes) {
        char[] chars = new char[32];
        int i = 0;
        for (int j = 0; j < 16; j++) {
            byte b = bytes[j];
            // Each byte becomes two uppercase digits, high nibble first; the masks drop the sign
            // bits that promotion to int adds, e.g. byte 0xAB (-85) gives A then B.
            chars[(i++)] = HEX_DIGITS[(b >>> 4 & 0xF)];
            chars[(i++)] = HEX_DIGITS[(b & 0xF)];
        }
        return new String(chars);
    }

    public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("updateconfig", 0).edit();
        editor.remove(md5(key));
        // apply updates the in-memory value at once and writes to disk asynchronously.
        editor.apply();
    }


    public static void put(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("updateconfig", 0).edit();
        editor.putString(md5(key), value);
        editor.apply();
    }


    public static String get(Context context, String key, String str) {
        return context.getSharedPreferences("updateconfig", 0).getString(md5(key), str);
    }


}
