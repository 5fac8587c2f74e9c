package com.chinamobile.mcloud.sdk.base.util;

/** Number parsing and size text. */
public class NumberUtil {
    /** The number in the text, 0 when there is none. */
    public static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A byte count as text, e.g. "1.5MB". */
    public static String readableFileSize(String size) {
        return SystemUtil.formatSize(parseLong(size));
    }
}
