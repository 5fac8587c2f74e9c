/*
 * Decodes case-insensitive Base32 text (letters for 0–25, digits 2–7 for 26–31) into bytes, or
 * into a UTF-8 string. decodeChar maps each character to 5 bits, and decodeToBytes shifts these
 * into an int buffer, emitting a byte whenever 8 bits are pending. An invalid character or nonzero
 * leftover bits raises UnsupportedEncodingException through invalidChar.
 */
package com.cmcc.aoe.codec;

import java.io.UnsupportedEncodingException;

public final class Base32Decoder {

    /**
     * Always throws, and the int return type lets decodeChar use it directly in a return
     * statement.
     */
    private static int invalidChar() throws UnsupportedEncodingException {
        throw new UnsupportedEncodingException();
    }

    /**
     * Examples: 'c' and 'C' give 2, '2' gives 26 and '7' gives 31; padding '=' and any other
     * character throw.
     */
    private static int decodeChar(char c) throws UnsupportedEncodingException {
        if ('a' <= c && 'z' >= c) {
            return c - 'a';
        } else if ('2' <= c && '7' >= c) {
            return c - '2' + 26;
        } else if ('A' <= c && 'Z' >= c) {
            return c - 'A';
        } else {
            return invalidChar();
        }
    }

    public static String decodeString(String str) throws UnsupportedEncodingException {
        if (str == null) {
            return null;
        }
        byte[] data = decodeToBytes(str);
        return new String(data,"utf-8");
    }

    public static byte[] decodeToBytes(String base32) throws UnsupportedEncodingException {
        int len = base32.length();
        // The floor of len*5/8 equals the number of bytes the loop emits: 8 characters give 40
        // bits and 5 bytes, while 3 characters give 15 bits, 1 byte and 7 leftover bits.
        byte[] result = new byte[len * 5 / 8];
        int bitCount = 0;
        int buffer = 0;
        int rp = 0;
        for (int base = 0; base != len; base++) {
            // Old high bits of buffer overflow harmlessly, because the byte cast keeps only the 8 bits
            // just above the bitCount unread bits.
            buffer = buffer << 5 | decodeChar(base32.charAt(base));
            bitCount += 5;
            if (bitCount >= 8) {
                bitCount -= 8;
                // Two characters give 10 bits, so the top 8 become a byte and bitCount drops to 2.
                result[rp++] = (byte) (buffer >>> bitCount);
            }
        }
        // leftover padding bits must be zero
        if ((buffer & ((1 << bitCount) - 1)) != 0) {
            invalidChar();
        }
        return result;
    }
}
