/*
 * Stores one device token string in the app-private SharedPreferences file and reads it back.
 * getDeviceId returns null without a context and an empty string when nothing was saved, and it
 * logs a warning in both cases.
 */
package com.cmcc.aoe.state.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cmcc.aoe.util.AoeLogger;

/**
 * 向Perference读写DeviceId
 *
 */
public class DeviceIdStore {

    public static String getDeviceId(Context context) {
        String deviceId = null;
        if (null != context) {
            deviceId = TokenPrefs.readToken(context);
        }
        if (TextUtils.isEmpty(deviceId)) {
            AoeLogger.writeLog("privateaoiset", "warn =====id null");
        }
        return deviceId;
    }

    public static void saveDeviceId(String id, Context context) {
        // A null id or context silently skips the write.
        if (id != null && context != null) {
            TokenPrefs.writeToken(context, id);
        }
    }

    public static final class TokenPrefs {

        public static String readToken(Context context) {
            return getPrefs(context).getString("Device_Token", "");
        }

        public static void writeToken(Context context, String token) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("Device_Token", token);
            // commit writes synchronously on the calling thread, and its success result is
            // ignored.
            editor.commit();
        }

        private static SharedPreferences getPrefs(Context ctx) {
            return ctx.getSharedPreferences("private_aoe_setting",
                    Context.MODE_PRIVATE);
        }
    }

}
