/*
 * Reads and writes the WeChat backup settings and status records through SharePreferencesUtil, one
 * preference per flag or value. Every key goes through mixKeyWithNumber, which prefixes it with
 * the current account from CloudSdkAccountManager. Each account therefore keeps its own set of
 * values, and switching accounts reads a different set. Each getter pairs with a setter or save
 * method on the same key constant. The key strings are the stored names, so renaming one loses any
 * values already saved under it.
 */
package com.chinamobile.mcloud.sdk.backup.wechat;

import android.content.Context;

import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;

/**
 * 配置信息
 * <p>
 * 支持封装不同手机号存不同配置信息
 */
public class WeChatBackupConfig {

    /**
     * 是否打开自动同步或同步过数据
     */
    private static final String WECHAT_BACKUP_SP_KEY_HAS_OPEN_AUTO_BACKUP = "wechat_backup_sp_key_has_open_auto_backup";

    /**
     * 是否展示引导图
     */
    private static final String WECHAT_BACKUP_SP_KEY_HAS_GUIDE_SHOWN = "wechat_backup_sp_key_has_guide_shown";

    /**
     * 更改设置 是否备份图片
     */
    private static final String WECHAT_BACKUP_SP_KEY_HAS_BACKUP_IMAGE_TYPE = "wechat_backup_sp_key_has_backup_image_type";

    /**
     * 更改设置 是否备份其他类文件
     */
    private static final String WECHAT_BACKUP_SP_KEY_HAS_BACKUP_OTHER_TYPE = "wechat_backup_sp_key_has_backup_other_type";

    /**
     * 更改设置 是否备份视频
     */
    private static final String WECHAT_BACKUP_SP_KEY_HAS_BACKUP_VIDEO_TYPE = "wechat_backup_sp_key_has_backup_video_type";

    /**
     * 更改设置 是否备份文档
     */
    private static final String WECHAT_BACKUP_SP_KEY_HAS_BACKUP_DOC_TYPE = "wechat_backup_sp_key_has_backup_doc_type";

    /**
     * 是否进入过备份页面
     */
    private static final String WECHAT_BACKUP_SP_HAS_ENTER_WECHAT_BACKUP_PAGE = "wechat_backup_sp_has_enter_wechat_backup_page";

    /**
     * 最近 备份停止的 原因信息
     */
    private static final String WECHAT_BACKUP_SP_KEY_STOP_TIP_INFO = "wechat_backup_sp_key_stop_tip_info";

    /**
     * 最近 备份成功的 时间
     */
    private static final String WECHAT_BACKUP_SP_KEY_BACKUP_SUCCEED_TIME = "wechat_backup_sp_key_backup_succeed_time";

    /**
     * 最近 备份成功 信息
     */
    private static final String WECHAT_BACKUP_SP_KEY_BACKUP_SUCCEED_INFO = "wechat_backup_sp_key_backup_succeed_info";

    private WeChatBackupConfig() {
    }

    /**
     * Returns "" until saveBackupStopInfo has stored a value for the current account.
     */
    public static String getBackupStopInfo(Context context) {
        return SharePreferencesUtil.getString(mixKeyWithNumber(context, WECHAT_BACKUP_SP_KEY_STOP_TIP_INFO), "");
    }

    public static String getBackupSucceedInfo(Context context) {
        return SharePreferencesUtil.getString(mixKeyWithNumber(context, WECHAT_BACKUP_SP_KEY_BACKUP_SUCCEED_INFO), "");
    }

    /**
     * 0L means no success time has been saved for this account.
     */
    public static long getBackupSucceedTime(Context context) {
        return SharePreferencesUtil.getLong(mixKeyWithNumber(context, WECHAT_BACKUP_SP_KEY_BACKUP_SUCCEED_TIME), 0L);
    }

    private static String getPhoneNumber(Context context) {
        // The Context argument is not read here; the prefix comes only from the account in the
        // SDK's user info.
        return CloudSdkAccountManager.getUserInfo().getAccount();
    }

    /**
     * 默认可以备份文档
     *
     * @return true 可以备份
     */
    public static boolean hasBackupDocFileType(Context context) {
        // The file type flags default to true, so an account with nothing stored backs up
        // documents, images, other files and videos until a setter stores false.
        return SharePreferencesUtil
                .getBoolean(mixKeyWithNumber(context, WECHAT_BACKUP_SP_KEY_HAS_BACKUP_DOC_TYPE), true);
    }

    /**
     * Defaults to true, unlike hasEnterBackupPage and hasOpenAutoBackup, so with no stored value
     * this reports the guide as already shown.
     */
    public static boolean hasBackupGuideShow(Context context) {
        return SharePreferencesUtil
                .getBoolean(mixKeyWithNumber(context, WECHAT_BACKUP_SP_KEY_HAS_GUIDE_SHOWN), true);
    }

    /**
     * 默认可以备份图片
     *
     * @return true 可以备份
     */
    public static boolean hasBackupImageFileType(Context context) {
        return SharePreferencesUtil
                .getBoolean(mixKeyWithNumber(context, WECHAT_BACKUP_SP_KEY_HAS_BACKUP_IMAGE_TYPE), true);
    }

    /**
     * 默认可以备份其他类非 图片 文档 视频
     *
     * @return true 可以备份
     */
    public static boolean hasBackupOtherFileType(Context context) {
        return SharePreferencesUtil
                .getBoolean(mixKeyWithNumber(context, WECHAT_BACKUP_SP_KEY_HAS_BACKUP_OTHER_TYPE), true);
    }

    /**
     * 默认可以备份视频
     *
     * @return true 可以备份
     */
    public static boolean hasBackupVideoFileType(Context context) {
        return SharePreferencesUtil
                .getBoolean(mixKeyWithNumber(context, WECHAT_BACKUP_SP_KEY_HAS_BACKUP_VIDEO_TYPE), true);
    }

    /**
     * Defaults to false until setEnterBackupPage stores true.
     */
    public static boolean hasEnterBackupPage(Context context) {
        return SharePreferencesUtil
                .getBoolean(mixKeyWithNumber(context, WECHAT_BACKUP_SP_HAS_ENTER_WECHAT_BACKUP_PAGE), false);
    }

    /**
     * 是否打开过自动同步
     *
     * @return false 没有打开过自动同步
     */
    public static boolean hasOpenAutoBackup(Context context) {
        return SharePreferencesUtil
                .getBoolean(mixKeyWithNumber(context, WECHAT_BACKUP_SP_KEY_HAS_OPEN_AUTO_BACKUP), false);
    }

    private static String mixKeyWithNumber(Context context, String key) {
        // The key is plain concatenation with no separator: account "A" and key "k" give "Ak". A
        // null account becomes the text "null", so every such call shares one set of keys.
        return getPhoneNumber(context) + key;
    }

    /**
     * Writes under the same mixed key that getBackupStopInfo reads, so both must run while the
     * same account is active for the value to be seen.
     */
    public static void saveBackupStopInfo(Context context, String stopInfo) {
        SharePreferencesUtil.putString(mixKeyWithNumber(context, WECHAT_BACKUP_SP_KEY_STOP_TIP_INFO), stopInfo);
    }

    public static void saveBackupSucceedInfo(Context context, String succeedInfo) {
        SharePreferencesUtil.putString(mixKeyWithNumber(context, WECHAT_BACKUP_SP_KEY_BACKUP_SUCCEED_INFO), succeedInfo);
    }

    /**
     * Pairs with getBackupSucceedTime; the value is stored as given, with no unit conversion.
     */
    public static void saveBackupSucceedTime(Context context, long succeedTime) {
        SharePreferencesUtil.putLong(mixKeyWithNumber(context, WECHAT_BACKUP_SP_KEY_BACKUP_SUCCEED_TIME), succeedTime);
    }

    public static void setEnterBackupPage(Context context, boolean b) {
        SharePreferencesUtil.putBoolean(mixKeyWithNumber(context, WECHAT_BACKUP_SP_HAS_ENTER_WECHAT_BACKUP_PAGE), b);
    }

    public static void setHasBackupDocFileType(Context context, boolean can) {
        SharePreferencesUtil.putBoolean(mixKeyWithNumber(context, WECHAT_BACKUP_SP_KEY_HAS_BACKUP_DOC_TYPE), can);
    }

    public static void setHasBackupGuideShow(Context context, boolean shown) {
        SharePreferencesUtil.putBoolean(mixKeyWithNumber(context, WECHAT_BACKUP_SP_KEY_HAS_GUIDE_SHOWN), shown);
    }

    public static void setHasBackupImageFileType(Context context, boolean can) {
        SharePreferencesUtil.putBoolean(mixKeyWithNumber(context, WECHAT_BACKUP_SP_KEY_HAS_BACKUP_IMAGE_TYPE), can);
    }

    public static void setHasBackupOtherFileType(Context context, boolean can) {
        SharePreferencesUtil.putBoolean(mixKeyWithNumber(context, WECHAT_BACKUP_SP_KEY_HAS_BACKUP_OTHER_TYPE), can);
    }

    public static void setHasBackupVideoFileType(Context context, boolean can) {
        SharePreferencesUtil.putBoolean(mixKeyWithNumber(context, WECHAT_BACKUP_SP_KEY_HAS_BACKUP_VIDEO_TYPE), can);
    }

    public static void setHasOpenAutoBackup(Context context, boolean b) {
        SharePreferencesUtil.putBoolean(mixKeyWithNumber(context, WECHAT_BACKUP_SP_KEY_HAS_OPEN_AUTO_BACKUP), b);
    }

}
