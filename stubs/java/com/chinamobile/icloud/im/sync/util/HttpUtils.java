package com.chinamobile.icloud.im.sync.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/** Stands in for the contacts-sync SDK's HttpUtils (not served): random request ids and hex digests. */
public class HttpUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A random id of the given number of blocks of four hex digits. */
    public static String generateString(int blocks) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < blocks; i++) {
            sb.append(String.format("%04x", RANDOM.nextInt(0x10000)));
        }
        return sb.toString();
    }

    public static String MD5(String text) {
        return digest("MD5", text);
    }

    public static String Sha1(String text) {
        return digest("SHA-1", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
