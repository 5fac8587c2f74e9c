package com.chinamobile.mcloud.sdk.base.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES of the login reply: the key is the hex digest the caller derives, the text Base64. */
public class CipherUtil {
    public static String decrypt(String key, String content) {
        if (key == null || content == null) return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] plain = cipher.doFinal(Base64.decode(content.trim(), Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.e("CipherUtil", "decrypt failed: " + e.getMessage());
            return null;
        }
    }
}
