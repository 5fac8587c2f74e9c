/*
 * Encrypts and decrypts byte arrays with single DES in ECB mode with PKCS5 padding, building a
 * fresh key and cipher on every call.
 */
package com.synolor.gegw.aoi.codec2;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {
    /**
     * DESKeySpec reads the first 8 bytes of password and throws if fewer are given. Output length
     * is the input rounded up to the next multiple of 8, with a full extra block when the input is
     * already aligned. Any failure is printed to stderr and rethrown unchecked.
     */
    public static byte[] encryptDes(byte[] datasource, byte[] password) {
        try {
            SecureRandom random = new SecureRandom();
            DESKeySpec desKey = new DESKeySpec(password);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, securekey, random);
            return cipher.doFinal(datasource);
        } catch (Exception e) {
            System.err.println("DESAlgorithmEncryptError");
            throw new IllegalStateException("DESAlgorithmEncryptError", e);
        }

    }

    /**
     * Unlike encryptDes, failures propagate as checked exceptions. A wrong key or corrupted data
     * usually fails the padding check in doFinal.
     */
    public static byte[] decryptDes(byte[] src, byte[] password) throws Exception {
        SecureRandom random = new SecureRandom();
        DESKeySpec desKey = new DESKeySpec(password);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(desKey);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, securekey, random);
        return cipher.doFinal(src);
    }
}
