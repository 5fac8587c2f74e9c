package com.obnolio.xiaoxuntong.util;

import android.util.Base64;

/**
 * Base64 for the AES helpers, with android.util.Base64's flags (NO_WRAP = 2, URL_SAFE = 8).
 */
public final class BaseEncoder {

    private BaseEncoder() {
    }

    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }

    public static String encodeToString(byte[] input, int offset, int len, int flags) {
        return Base64.encodeToString(input, offset, len, flags);
    }

    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }

    public static byte[] decode(byte[] input, int flags) {
        return Base64.decode(input, flags);
    }

    public static byte[] decode(byte[] input, int offset, int len, int flags) {
        return Base64.decode(input, offset, len, flags);
    }
}
