/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode with PKCS5 padding. The key and IV are
 * given as hex strings and turned into bytes by hexToBytes. Each encrypt method turns the text
 * into UTF-8 bytes, runs them through doEncrypt and Base64-encodes the result with a chosen flag.
 * Each decrypt method reverses this for one Base64 variant. All methods on an object share one
 * Cipher, which is initialised again before every operation. Checked crypto exceptions are printed
 * and turned into a null return.
 */
package com.obnolio.xiaoxuntong.util;

import android.util.Base64;

import com.obnolio.xiaoxuntong.Engine;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    SecretKeySpec key = null;
    AlgorithmParameterSpec iv = null;
    /**
     * Shared by every encrypt and decrypt call. It stays null if Cipher.getInstance throws, and
     * any later call then fails with NullPointerException at cipher.init.
     */
    private Cipher cipher;

    /**
     * Key and IV arrive as hex. A non-hex pair makes hexToBytes throw NumberFormatException out of
     * the constructor, while the two checked exceptions from Cipher.getInstance are only printed.
     */
    private AesCipher(String key, String iv) {
        try {
            this.iv = new IvParameterSpec(hexToBytes(iv));
            this.key = new SecretKeySpec(hexToBytes(key), "AES");
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the engine's client key as the AES key hex and its client secret as the IV hex, and
     * builds a new object on every call.
     */
    public static AesCipher getDefault() {
        return getInstance(Engine.getInstance().getClientKey(), Engine.getInstance().getClientSecret());
    }

    private static AesCipher instance;

    /**
     * Each call builds a new cipher object and overwrites the static field with it, so two callers
     * never get the same object back.
     */
    public static AesCipher getInstance(String key, String iv) {
        instance = new AesCipher(key, iv);
        return instance;
    }

    /**
     * 生成随机字符串（可包括大小写字母、数字和特殊字符）
     */
    public static String randomString(int length) {
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // nextInt(95) yields 0 to 94, so adding 32 gives codes 32 to 126, the printable ASCII
            // range from space to tilde.
            char temp = (char) (random.nextInt(95) + 32);
            sb.append(temp);
        }
        return sb.toString();
    }

    /**
     * Reads two hex digits per byte, so a trailing odd digit is dropped. For example "0aff" gives
     * length 2 and the bytes 0x0a and 0xff, where 255 becomes -1 after the mask and the byte cast.
     */
    public static byte[] hexToBytes(String hexStr) {
        int len = hexStr.length();
        len = len >> 1;
        byte[] res = new byte[len];
        for (int i = 0; i < len; i++) {
            res[i] = (byte) (Short.parseShort(hexStr.substring(i << 1, (i << 1) + 2), 16) & 0x00ff);
        }
        return res;
    }

    /**
     * AES CBC 加密后编码
     */
    public String encrypt(String plaintext, int flags) {
        try {
            byte[] content = doEncrypt(plaintext.getBytes("utf-8"));
            // flags are Android Base64 options. Text made with NO_WRAP or URL_SAFE can be read
            // back by the matching decrypt method.
            return Base64.encodeToString(content, 0, content.length, flags);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加密数据
     *
     * @param data 需要加密的数据
     * @return byte[] 加密获得的密文
     */
    public byte[] doEncrypt(byte[] data) {
        // init runs before every doFinal, so each message starts from the same key and IV. A key
        // of other than 16, 24 or 32 bytes, or an IV of other than 16 bytes, fails here and yields
        // null.
        try {
            //加密方式为 AES/CBC/PKCS5Padding，确认加密算法、工作方式与填充方式
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            //生成加密数据
            byte[] encryptedData = cipher.doFinal(data);
            return encryptedData;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * URL_SAFE uses - and _ in place of + and /, and decryptUrlSafe reverses it.
     */
    public String encryptUrlSafe(String plaintext) {
        try {
            byte[] content = doEncrypt(plaintext.getBytes("utf-8"));
            return Base64.encodeToString(content, 0, content.length, Base64.URL_SAFE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * NO_WRAP output is a single line with no newline, and decryptNoWrap reverses it.
     */
    public String encryptNoWrap(String plaintext) {
        try {
            byte[] content = doEncrypt(plaintext.getBytes("utf-8"));
            return Base64.encodeToString(content, 0, content.length, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes with URL_SAFE, decrypts with the same key and IV, and reads the bytes as UTF-8. Bad
     * padding or a ciphertext length that is not a multiple of 16 bytes is caught and gives null.
     */
    public String decryptUrlSafe(String encrpytedBase) {
        try {
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            // The platform default charset is enough here because Base64 text is ASCII.
            byte[] bytes = encrpytedBase.getBytes();
            byte[] decodeBytes = Base64.decode(bytes, 0, bytes.length, Base64.URL_SAFE);
            byte[] content = cipher.doFinal(decodeBytes);
            String result = new String(content, "utf-8");
            return result;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Does the same steps as decryptUrlSafe, but decodes with NO_WRAP to match encryptNoWrap.
     */
    public String decryptNoWrap(String encrpytedBase) {
        try {
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] bytes = encrpytedBase.getBytes();
            byte[] decodeBytes = Base64.decode(bytes, 0, bytes.length, Base64.NO_WRAP);
            byte[] content = cipher.doFinal(decodeBytes);
            String result = new String(content, "utf-8");
            return result;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

}
