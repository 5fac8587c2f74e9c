package com.chinamobile.mcloud.sdk.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

/** The device and client headers the cloud services read (x-DeviceInfo, x-UserAgent). */
public class DeviceUtils {
    public static String getxDeviceInfo(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "||" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + (id == null ? "" : id) + "|";
    }

    public static String getXUserAgent(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception ignored) {
        }
        return "android|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + version;
    }
}
