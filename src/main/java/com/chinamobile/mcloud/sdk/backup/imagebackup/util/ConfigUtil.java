/*
 * Reads and writes backup settings through LocalConfigUtil and supplies each setting's default
 * when nothing has been stored. Most keys are prefixed with the signed-in account by
 * mixKeyWithNumber, so each account keeps its own values. The auto-sync switch and the last backup
 * time use fixed keys shared by all accounts. The account and token come from
 * CloudSdkAccountManager's current user info.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.util;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.LocalConfigUtil;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;

/**
  * @descrip: 配置工具类
  *
  */
public class ConfigUtil {

    public final static String IMAGE_QUALITY = "image_quality";

    /**
     * 获取是否打开仅wifi备份图片开关
     *
     * @return
     */
    public static boolean getAutoBackupWifiSet(Context context) {
        // Defaults to true, so backup is Wi-Fi only until a value is stored; setAutoBackupWifiSet
        // writes the same account-prefixed key.
        return LocalConfigUtil.getBoolean(context, mixKeyWithNumber(context, "only_wifi_autobackup"), true);
    }

    /**
     * 获取是否开启自动同步开关
     *
     * @return
     */
    public static boolean getAutoBackupSyncSet(Context context) {
        // The key has no account prefix, so one account's choice applies to every account on the
        // device; it defaults to on.
        return LocalConfigUtil.getBoolean(context, "setting_auto_sync_autobackup", true);
    }

    /**
     * 获取是否打开使用手机流量自动备份
     *
     * @return
     */
    public static boolean getAutoSyncByPhone(Context context) {
        // Defaults to false, so automatic backup over mobile data is off until setAutoSyncByPhone
        // stores true for the current account.
        return LocalConfigUtil.getBoolean(context, mixKeyWithNumber(context, "only_phone_autobackup"), false);
    }

    /**
     * 获取备份的图片质量
     *
     * @return
     */
    public static int getImageQuality(Context context) {
        // Returns -1 when no quality has been stored for the current account.
        return LocalConfigUtil.getInt(context, mixKeyWithNumber(context, IMAGE_QUALITY), -1);
    }

    public static String getPhoneNumber() {
        return CloudSdkAccountManager.getUserInfo().getAccount();
    }

    public static String getToken() {
        return CloudSdkAccountManager.getUserInfo().getToken();
    }

    /**
     * 将当前账号和key组合成新的key
     *
     * @param context
     * @param key
     * @return
     */
    public static String mixKeyWithNumber(Context context, String key) {
        // The context is not used: the key is the account string followed by key, e.g. account
        // "u1" and "only_wifi_autobackup" give "u1only_wifi_autobackup". A value stored under one
        // account is therefore not read after switching accounts.
        String newKey = getPhoneNumber() + key;
        return newKey;
    }

    /**
     * 设置是否打开仅wifi备份图片开关
     *
     * @param openState true表示仅wifi下备份
     */
    public static void setAutoBackupWifiSet(Context context, boolean openState) {
        LocalConfigUtil.putBoolean(context, mixKeyWithNumber(context, "only_wifi_autobackup"), openState);
    }

    public static void setAutoBackupSyncSet(Context context, boolean openState) {
        LocalConfigUtil.putBoolean(context, "setting_auto_sync_autobackup", openState);
    }

    /**
     * 设置是否打开使用手机流量自动备份
     *
     * @param openState true表示允许使用手机流量
     */
    public static void setAutoSyncByPhone(Context context, boolean openState) {
        LocalConfigUtil.putBoolean(context, mixKeyWithNumber(context, "only_phone_autobackup"), openState);
    }

    /**
     * 获取云备份是否开启 仅wifi同步
     *
     * @param context
     * @return
     */
    public static boolean getCloudMigrateBackupOnlyWifiSet(Context context) {
        // The backup flag defaults to false (not Wi-Fi only), while the recovery flag below
        // defaults to true (Wi-Fi only).
        return LocalConfigUtil.getBoolean(context, mixKeyWithNumber(context, "SETTING_CLOUD_MIGRATE_BACKUP_ONLY_WIFI_AUTOBACKUP"), false);
    }

    /**
     * 获取备份恢复是否开启 仅wifi同步
     *
     * @param context
     * @return
     */
    public static boolean getCloudMigrateRecoveOnlyWifiSet(Context context) {
        return LocalConfigUtil.getBoolean(context, mixKeyWithNumber(context, "SETTING_CLOUD_MIGRATE_RECOVE_ONLY_WIFI_AUTOBACKUP"), true);
    }

    public static void setLastBackupImageTime(Context context, long time) {
        // The key has no account prefix, so the time is shared across accounts;
        // getLastBackupImageTime returns -1 when it was never set.
        LocalConfigUtil.putLong(context, "last_backup_imege_time_reminder", time);
    }

    public static long getLastBackupImageTime(Context context) {
        return LocalConfigUtil.getLong(context, "last_backup_imege_time_reminder", -1L);
    }

    /** Whether the WeChat backup waits for Wi-Fi; true (Wi-Fi only) until the WeChat backup screen sets it. */
    public static boolean getWeChatBackupOnlyWifiSet(Context context) {
        return LocalConfigUtil.getBoolean(context, mixKeyWithNumber(context, "wechat_backup_only_wifi"), true);
    }

    public static void setWeChatBackupOnlyWifiSet(Context context, boolean onlyWifi) {
        LocalConfigUtil.putBoolean(context, mixKeyWithNumber(context, "wechat_backup_only_wifi"), onlyWifi);
    }

    /** Whether the WeChat backup screen skips its mobile-data prompt; nothing sets it, so the prompt shows. */
    public static boolean getNoPromptWechatBackup(Context context) {
        return LocalConfigUtil.getBoolean(context, mixKeyWithNumber(context, "wechat_backup_no_prompt"), false);
    }
}
