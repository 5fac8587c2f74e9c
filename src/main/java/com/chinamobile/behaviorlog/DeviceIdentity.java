package com.chinamobile.behaviorlog;

import android.content.Context;
import android.provider.Settings;

/** The device's identifier for a behaviour-log entry (apps can't read the IMEI: the Android id). */
class DeviceIdentity {
    static String getImei(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
