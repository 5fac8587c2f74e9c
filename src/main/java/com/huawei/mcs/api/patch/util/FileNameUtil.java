package com.huawei.mcs.api.patch.util;

import java.util.Locale;

/** File name helpers of the transfer layer. */
public final class FileNameUtil {

    private FileNameUtil() {
    }

    /** The lower-case extension after the last dot of the name, or null when there is none. */
    public static String getExtension(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1 || dot < name.lastIndexOf('/')) {
            return null;
        }
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }
}
