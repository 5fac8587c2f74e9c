package com.synolor.gegw.aoi.codec2;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * DES key of the long connection's bodies, derived from the passkey the client fetched: the first
 * 8 bytes of its SHA-256. Client and gateway derive it the same way.
 */
public class KeyDeriver {

	public static byte[] deriveKey(String passkey) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(String.valueOf(passkey).getBytes(StandardCharsets.UTF_8));
			byte[] key = new byte[8];
			System.arraycopy(hash, 0, key, 0, 8);
			return key;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
