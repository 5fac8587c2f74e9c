/*
 * Builds a device description string held by a lazily created singleton, joining IMEI, Android ID,
 * Wi-Fi MAC address and model with semicolons. init gathers every part and then builds the string.
 * fixDeviceInfo only rebuilds it from the values already held. getDeviceInfo returns null until
 * one of them has run.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;

/**
 * 记录设备信息
 *
 */
public class DeviceInfoRecordUtil {
    private static DeviceInfoRecordUtil util;
    private String ANDROID_ID;
    private String IMEI;
    private String MAC;
    private String deviceInfo;

    private DeviceInfoRecordUtil() {
    }

    private void appendDeviceInfo() {
        // IMEI is always empty, so the string starts with a semicolon, e.g. ";id;mac;model". A
        // part not yet read is joined as "null".
        deviceInfo = IMEI + ";" + ANDROID_ID + ";" + MAC + ";" + Build.MODEL;
    }

    private void getAndroidId() {
        // Android ID and MAC are read only while empty, so later calls keep the first non-empty
        // value.
        if (TextUtils.isEmpty(ANDROID_ID))
            ANDROID_ID = Settings.Secure.getString(CloudSdkApplication.getInstance().getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private void getDeviceInfoInternal() {
        getIMEI();
        getAndroidId();
        getMac();
        appendDeviceInfo();
    }

    private void getIMEI() {
        IMEI = "";
    }

    public static DeviceInfoRecordUtil getInstance() {
        if (util == null)
            synchronized (DeviceInfoRecordUtil.class) {
                if (util == null)
                    util = new DeviceInfoRecordUtil();
            }
        return util;
    }

    private void getMac() {
        if (TextUtils.isEmpty(MAC)) {
            WifiManager wifi = (WifiManager) CloudSdkApplication.getInstance().getGlobalContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            MAC = info.getMacAddress();
        }
    }

    public void fixDeviceInfo() {
        getIMEI();
        appendDeviceInfo();
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void init() {
        getDeviceInfoInternal();
    }
}
