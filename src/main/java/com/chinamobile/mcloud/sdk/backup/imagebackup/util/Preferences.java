package com.chinamobile.mcloud.sdk.backup.imagebackup.util;

import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;

/**
 * When the backup hub's rows (album, contacts, WeChat) were last opened, kept in the SDK's
 * settings; and whether the network watch of the backup screens is registered in this process.
 */
public class Preferences {
    private static boolean registerNetWork;

    public static long getAlbumClickTime() {
        return SharePreferencesUtil.getLong("album_click_time", 0L);
    }

    public static void setAlbumClickTime() {
        SharePreferencesUtil.putLong("album_click_time", System.currentTimeMillis());
    }

    /** Whether the album row has ever been opened. */
    public static boolean getIsClickAlbum() {
        return getAlbumClickTime() > 0;
    }

    public static long getContactClickTime() {
        return SharePreferencesUtil.getLong("contact_click_time", 0L);
    }

    public static void setContactClickTime() {
        SharePreferencesUtil.putLong("contact_click_time", System.currentTimeMillis());
    }

    public static long getWechatClickTime() {
        return SharePreferencesUtil.getLong("wechat_click_time", 0L);
    }

    public static void setWechatClickTime() {
        SharePreferencesUtil.putLong("wechat_click_time", System.currentTimeMillis());
    }

    public static boolean isRegisterNetWork() {
        return registerNetWork;
    }

    public static void setRegisterNetWork(boolean registered) {
        registerNetWork = registered;
    }
}
