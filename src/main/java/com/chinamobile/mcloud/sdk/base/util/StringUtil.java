/*
 * Small string helpers: building an ID from the current time plus random digits, checking for
 * empty strings, spotting filename-reserved characters, and masking the middle of a phone number.
 */
package com.chinamobile.mcloud.sdk.base.util;

/**
 * 字符串操作工具类
 */
public class StringUtil {
    private static final int OID_RANDOM_LENGTH = 5;

    /**
     * 获取OID
     *
     * @return OID
     */
    public static String getOID() {
        // Plain concatenation of the millisecond clock and five random digits, e.g. 1234567890123
        // and "04217" give "123456789012304217".
        return System.currentTimeMillis() + getRadomNum(OID_RANDOM_LENGTH);
    }

    /**
     * 获取指定个数的随机数
     *
     * @param len 长度
     * @return 返回len个长度的字符串
     */
    public static String getRadomNum(int len) {
        // A non-positive length falls back to 10 digits.
        if (len <= 0) {
            len = 10;
        }
        StringBuffer strBuf = new StringBuffer();
        for (int i = 0; i < len; i++) {
            // Math.random is in [0,1), so each appended digit is 0 to 9.
            strBuf.append((int) (Math.random() * 10));
        }
        return strBuf.toString();
    }

    /**
     * 是否为空
     *
     * @param str 字符串
     * @return true: 空或null，false: 不为null/空
     */
    public static boolean isEmpty(String str) {
        return "".equals(str) || str == null;
    }

    /**
     * 判断是否包含非法字符
     */
    public static boolean isErrorCodeStr(String name) {
        boolean isError = false;
        // Any one of \ / : * ? " < > | or a dot marks the name as invalid.
        if (name.contains("\\") || name.contains("/") || name.contains(":")) {
            isError = true;

        }
        if (name.contains("*") || name.contains("?") || name.contains("\"")) {
            isError = true;
        }

        if (name.contains("<") || name.contains(">") || name.contains("|") || name.contains(".")) {
            isError = true;
        }
        return isError;
    }

    public static boolean isNullOrEmpty(String str) {
        // Unlike isEmpty, whitespace-only strings also count as empty here.
        return str == null || str.trim().length() == 0;
    }

    public static String to464(String phone) {
        // Strings of 7 characters or fewer return "". Longer ones keep the first 3 and last 4
        // characters, e.g. "12345678901" becomes "123****8901".
        if (phone == null || phone.length() <= 7) {
            return "";
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

}
