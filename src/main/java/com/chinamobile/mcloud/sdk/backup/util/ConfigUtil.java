package com.chinamobile.mcloud.sdk.backup.util;

import android.content.Context;

import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;

/** The SMS backup's settings, kept per account. */
public class ConfigUtil {

    /** The signed-in account's phone number, the key part each account's records carry. */
    public static String getPhoneNumber(Context context) {
        return CloudSdkAccountManager.getUserInfo().getAccount();
    }

    /** The auto-sync switch the SMS screen writes (account + "sms_suto_syn_setting"). */
    public static boolean getSMSAutoSyncSeting(Context context) {
        return BackupUtil.getSMSAutoSyncSeting();
    }

    /** Whether SMS backup runs on Wi-Fi only; off until set. */
    public static boolean getWifiSet(Context context) {
        return com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.LocalConfigUtil.getBoolean(context, getPhoneNumber(context) + "sms_only_wifi", false);
    }

    /** Transfer-list states the transfer layer reads; nothing sets them, so they stay off. */
    public static class TransConfig {
        public static boolean ISPAUSEALL;
        public static boolean SELECTION_MODE;
    }

    /** The backup module's settings file, under the name the transfer and route helpers read it by. */
    public static class LocalConfigUtil {
        public static String getString(Context context, String key) {
            return com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.LocalConfigUtil.getString(context, key);
        }

        public static String getString(Context context, String key, String defValue) {
            return com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.LocalConfigUtil.getString(context, key, defValue);
        }
    }
}
