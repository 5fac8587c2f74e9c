/*
 * Gives simple string checks for decimal digits, hexadecimal text and the compact dotted timestamp
 * shape.
 */
package com.synolor.gegw.aoi.codec2;

public class NumberChecks {
    public static boolean isDigits(String s) {
        // String.matches needs the whole string to match, and "+" needs at least one digit, so ""
        // returns false.
        if (s.matches("\\d+")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isHex(String s) {
        // Bytes come from the default charset. Non-ASCII characters produce bytes outside every
        // accepted range and fail, while an empty string passes with true.
        byte[] data = s.getBytes();
        for (int i = 0; i < data.length; i++) {
            if (data[i] >= (byte) '0' && data[i] <= (byte) '9') {
                continue;
            }
            if (data[i] >= (byte) 'A' && data[i] <= (byte) 'F') {
                continue;
            }
            if (data[i] >= (byte) 'a' && data[i] <= (byte) 'f') {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Accepts exactly 14 digits, a dot and 3 digits, e.g. "12345678901234.567". The length check
     * comes first, which keeps the charAt and substring indexes in range.
     */
    public static boolean isDottedTimestamp(String s) {
        if (s == null) {
            return false;
        }
        if (s.length() != 18) {
            return false;
        }
        if (s.charAt(14) != '.') {
            return false;
        }
        if (!isDigits(s.substring(0, 14))) {
            return false;
        }
        if (!isDigits(s.substring(15))) {
            return false;
        }
        return true;
    }
}
