/*
 * Turns a password and salt into a key of the requested length. One HMAC instance keyed by the
 * password is reused for every block, and each block's output is copied into the key buffer in
 * order.
 */
package com.huawei.mcs.base.config;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Pbkdf2 {

    /**
     * Big-endian, so 1 gives {0,0,0,1}; it is the block index appended after the salt.
     */
    private static byte[] intToBytes(int num) {
        byte[] byteNum = new byte[4];
        byteNum[0] = (byte) ((num >> 24) & 0xFF);
        byteNum[1] = (byte) ((num >> 16) & 0xFF);
        byteNum[2] = (byte) ((num >> 8) & 0xFF);
        byteNum[3] = (byte) ((num) & 0xFF);
        return byteNum;
    }

    // PBKDF2 with HMAC-SHA1 (20-byte blocks)
    public static byte[] pbkdf2(int dkLen, byte[] password, int passwordLen, byte[] salt, int saltLen, int iterations)
            throws InvalidKeyException, NoSuchAlgorithmException {
        // Bad lengths are repaired, not rejected: a zero, negative or oversized length uses the
        // whole array, and iterations of zero or less become 2048.
        if ((dkLen <= 0) || (password == null) || (salt == null)) {
            return null;
        }
        if ((passwordLen <= 0) || (passwordLen > password.length)) {
            passwordLen = password.length;
        }
        if ((saltLen <= 0) || (saltLen > salt.length)) {
            saltLen = salt.length;
        }
        if (iterations <= 0) {
            iterations = 2048;
        }
        byte[] key = new byte[dkLen];
        int cnt = 0;
        // dkLen 16 gives one block with 16 bytes kept; 40 gives two full blocks after fraction
        // resets to 20; 45 gives three, the last cut to 5 bytes.
        int block = dkLen / 20;
        int fraction = dkLen % 20;
        int dkCount = block;
        if (fraction != 0) {
            dkCount = block + 1;
        } else {
            fraction = 20;
        }
        SecretKey secret = new SecretKeySpec(password, 0, passwordLen, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(secret);
        for (int ii = 1; ii <= dkCount; ii++) {
            mac.update(salt, 0, saltLen);
            // doFinal returns a new array and resets the Mac. toXor starts as an alias of first,
            // but it is hashed before first is changed, and each round hashes only the previous
            // output.
            byte[] first = mac.doFinal(intToBytes(ii));
            byte[] toXor = first;
            for (int round = 1; round < iterations; round++) {
                toXor = mac.doFinal(toXor);
                for (int ij = 0; ij < 20; ij++) {
                    first[ij] = (byte) (first[ij] ^ toXor[ij]);
                }
            }
            int clen = ii < dkCount ? 20 : fraction;
            for (int ij = 0; ij < clen; ij++) {
                key[cnt] = first[ij];
                cnt++;
            }
            mac.reset();
        }
        return key;
    }
}
