package com.chinamobile.mcloud.sdk.base.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Base64 of text, without line breaks; "" for null. */
public class Base64Util {
    public static String encodeToString(String text) {
        if (text == null) return "";
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
