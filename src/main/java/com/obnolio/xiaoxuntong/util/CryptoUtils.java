/*
 * Converts bytes to lowercase hex and AES-encrypts UTF-8 text in ECB mode with PKCS5 padding under
 * a key taken from a string. The two methods are independent, so encryptAes output can be passed
 * to bytesToHex to get a printable form.
 */
package com.obnolio.xiaoxuntong.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

	public static String bytesToHex(byte[] bytes) {
		int iLen = bytes.length;
		int k;
		StringBuffer strBuffer = new StringBuffer(2 * iLen);
		for (int i = 0; i < iLen; i++) {
			k = bytes[i];
			// Turns the signed byte into the range 0 to 255, so -1 becomes 255.
			while (k < 0)
				k += 256;
			// Pads single-digit values so each byte gives exactly two characters: 10 becomes "0a".
			if (k < 0x10)
				strBuffer.append("0");
			strBuffer.append(Integer.toString(k, 0x10));
		}
		return strBuffer.toString();
	}

	public static byte[] encryptAes(String sParam, String sKey){
		byte[] keyData = null;
		try {
			 keyData = sKey.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// AES-128 takes the first 16 UTF-8 bytes of the key. A shorter key leaves the remaining
		// array bytes at 0.
		byte[] aesKey =new byte[128 / 8];
		for(int i=0;i<keyData.length&&i<aesKey.length;i++){
			aesKey[i] = keyData[i];
		}
		SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			byte[] byteContent = sParam.getBytes("utf-8");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			byte[] result = cipher.doFinal(byteContent);
			return result;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		// Reached after any caught exception, so callers get null when encryption fails.
		return null;
	}
}
