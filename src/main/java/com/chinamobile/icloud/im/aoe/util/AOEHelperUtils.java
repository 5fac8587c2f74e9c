package com.chinamobile.icloud.im.aoe.util;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.aoe.setting.PushSettings;
import com.cmcc.aoe.util.DeviceInfo;

/**
 * The push client (AOE) as the contact sync sees it: the device's id is the push client's device
 * token, made and kept on first use.
 */
public class AOEHelperUtils {

    public static String getUUID(Context context) {
        String token = PushSettings.getDeviceToken(context);
        if (TextUtils.isEmpty(token)) {
            token = DeviceInfo.getDeviceToken(context);
            PushSettings.saveDeviceToken(token, context);
        }
        return token;
    }
}
