package com.chinamobile.mcloud.sdk.common.util;

import android.text.TextUtils;

/** File-name helpers of the rename dialogs: the name is edited without its suffix, which is put back after. */
public class CloudSdkFileModuleUtil {
    /** "report.txt" with suffix "txt" gives "report"; a name without that suffix is returned as it is. */
    public static String getNoSuffixName(String name, String suffix) {
        if (name == null || TextUtils.isEmpty(suffix) || !name.endsWith("." + suffix)) return name;
        return name.substring(0, name.length() - suffix.length() - 1);
    }

    /** "report" with suffix "txt" gives "report.txt"; without a suffix the name stays. */
    public static String getSuffixName(String name, String suffix) {
        if (TextUtils.isEmpty(suffix) || name == null || name.endsWith("." + suffix)) return name;
        return name + "." + suffix;
    }
}
