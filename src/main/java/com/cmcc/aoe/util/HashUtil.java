/*
 * Hashes a string with SHA-256 through CryptoUtil.digest, and yields an empty string if digesting
 * throws.
 */
package com.cmcc.aoe.util;

public class HashUtil {
    public static String sha256(String str) {
        String sha;
        try {
            sha = CryptoUtil.digest(str, "SHA-256");
        } catch (Exception e) {
            e.printStackTrace();
            sha = "";
        }
        return sha;
    }
}
