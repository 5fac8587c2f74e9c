package com.chinamobile.mcloud.sdk.backup.contacts.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;

import java.util.Date;
import java.util.UUID;

/** The contacts backup's settings, kept per account in the backup module's preferences. */
public class ConfigUtil {

    /** The backup module's preferences; a number never stored reads as -1 (no count yet). */
    public static class LocalConfigUtil {
        public static boolean getBoolean(Context context, String key) {
            return getBoolean(context, key, false);
        }

        public static boolean getBoolean(Context context, String key, boolean defValue) {
            return com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.LocalConfigUtil.getBoolean(context, key, defValue);
        }

        public static int getInt(Context context, String key) {
            return com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.LocalConfigUtil.getInt(context, key, -1);
        }

        public static long getLong(Context context, String key) {
            return com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.LocalConfigUtil.getLong(context, key, 0L);
        }

        public static long getLong(Context context, String key, long defValue) {
            return com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.LocalConfigUtil.getLong(context, key, defValue);
        }

        public static String getString(Context context, String key) {
            return getString(context, key, null);
        }

        public static String getString(Context context, String key, String defValue) {
            return com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.LocalConfigUtil.getString(context, key, defValue);
        }

        public static void putBoolean(Context context, String key, boolean value) {
            com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.LocalConfigUtil.putBoolean(context, key, value);
        }

        public static void putInt(Context context, String key, int value) {
            com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.LocalConfigUtil.putInt(context, key, value);
        }

        public static void putLong(Context context, String key, long value) {
            com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.LocalConfigUtil.putLong(context, key, value);
        }

        public static void putString(Context context, String key, String value) {
            com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.LocalConfigUtil.putString(context, key, value);
        }
    }

    public static String getPhoneNumber(Context context) {
        return CloudSdkAccountManager.getUserInfo().getAccount();
    }

    /** A new task id. */
    public static String getOID() {
        return UUID.randomUUID().toString();
    }

    public static boolean isReception(Context context) {
        return ActivityUtil.isReception(context);
    }

    /** The external contacts app's sync service is bound only when that app is installed. */
    public static boolean checkAppShoudBind(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.chinamobile.contacts.im", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getContactsServerUpDateTime(Context context) {
        return LocalConfigUtil.getString(context, getPhoneNumber(context) + "contacts_server_update_time", null);
    }

    /** True until a backup reminder date has been stored for this account. */
    public static boolean getContactBackupRemindFirstState(Context context) {
        return LocalConfigUtil.getLong(context, getPhoneNumber(context) + "contacts_backup_remind_date") == 0L;
    }

    public static void setContactBackupRemindDate(Context context, Date date) {
        LocalConfigUtil.putLong(context, getPhoneNumber(context) + "contacts_backup_remind_date", date.getTime());
    }

    public static int getAddressAutoSyncType(Context context) {
        return LocalConfigUtil.getInt(context, getPhoneNumber(context) + "contacts_auto_sync_type");
    }

    public static void setAddressAutoSyncType(Context context, int type) {
        LocalConfigUtil.putInt(context, getPhoneNumber(context) + "contacts_auto_sync_type", type);
    }

    public static long getAddressLastIntervalTime(Context context) {
        return LocalConfigUtil.getLong(context, getPhoneNumber(context) + "contacts_last_interval_time");
    }

    /** The account's number, read once by the backup hub as the prefix of its per-user keys. */
    public static String initPhoneNumber(Context context) {
        return getPhoneNumber(context);
    }
}
