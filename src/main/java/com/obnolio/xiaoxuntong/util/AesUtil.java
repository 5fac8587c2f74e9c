/*
 * Encrypts request parameters with AES in CBC mode and PKCS5 padding, giving Base64 text, and
 * decrypts raw cipher bytes back to UTF-8 text. encryptParam passes fixed key and IV strings to
 * aesEncrypt and URL-encodes the result. aesDecrypt builds a 16-byte key through buildAesKey and
 * uses a fixed IV.
 */
package com.obnolio.xiaoxuntong.util;

import android.util.Base64;

import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Aes 对称加密
 */
public class AesUtil {

    public static String encryptParam(String plainParam){
        try {
            String key = "YOUR_16_BYTE_KEY";
            String iv = "YOUR_16_BYTE_IV_";
            String secretParam = aesEncrypt(key, iv, plainParam);
            // Base64 output can contain '+', '/' and '=', so it is URL-encoded before use as a
            // parameter.
            return URLEncoder.encode(secretParam);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached when aesEncrypt threw, because it wraps every failure in a RuntimeException, so
        // callers must handle null.
        return null;
    }

    /**
     * 使用AES-128-CBC加密模式，key需要为16位，key和iv可以一样
     *
     * @param key       加密钥
     * @param iv        填充向量
     * @param plainText 明文
     */
    public static String aesEncrypt(String key, String iv, String plainText) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");    // 算法/模式/补码方式
            // Key and IV bytes are taken in the platform charset and their lengths are not
            // adjusted, so init throws unless the key is 16, 24 or 32 bytes and the IV is 16
            // bytes.
            byte[] raw = key.getBytes();
            SecretKeySpec keySpec = new SecretKeySpec(raw, "AES");
            IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivspec);
            byte[] encrypted = cipher.doFinal(plainText.getBytes("utf-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String aesDecrypt(String key, byte[] data) {
        String decryptString = null;
        try {
            SecretKeySpec secretKey = buildAesKey(key);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec("YOUR_16_BYTE_IV_".getBytes("UTF-8")));
            byte[] resultBuff = cipher.doFinal(data);
            decryptString = new String(resultBuff, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when decryption failed, for example on a wrong key or bad padding.
        return decryptString;
    }

    private static SecretKeySpec buildAesKey(String key) throws Exception {
        // Copies at most 16 key bytes and leaves the rest zero: key "abc" gives its 3 bytes
        // followed by 13 zero bytes, and a 20-byte key loses its last 4.
        byte[] aesKey = new byte[16];
        byte[] strByte = key.getBytes("UTF-8");
        for (int i = 0; i < strByte.length && i < aesKey.length; i++) {
            aesKey[i] = strByte[i];
        }

        return new SecretKeySpec(aesKey, "AES");
    }

}
