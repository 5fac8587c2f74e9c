package com.cmcc.aoe.util;

import android.content.Context;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * Device facts the push client reports (screen, IMEI, network extra info), its device token and the
 * wake lock held while writing to the gateway.
 */
public class DeviceInfo {

    private static PowerManager.WakeLock wakeLock;

    /** A new device token: the hashed device id, or a random one where the device gives none. */
    public static String getDeviceToken(Context context) {
        String token = WifiUtil.getHashedDeviceId(context);
        return TextUtils.isEmpty(token) ? UUID.randomUUID().toString().replace("-", "") : token;
    }

    public static String getImei(Context context) {
        return AoeUtil.getDeviceImei(context);
    }

    public static String getExtraInfo(Context context) {
        return AoeUtil.getActiveNetworkExtra(context);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** External storage when mounted, else null. */
    public static java.io.File getStorageRoot() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : null;
    }

    public static synchronized void acquireLock(Context context, Object owner) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "aoe:" + owner.getClass().getSimpleName());
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire(60 * 1000L);
    }

    public static synchronized void releaseLock() {
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
    }
}
