/*
 * Holds app-wide settings: the log switch, the header version, the HTTP timeouts, the package name
 * and update URL, the default preferences key and an on/off flag for each module.
 */
package com.chinamobile.mcloud.sdk.base.config;

/**
 * @Description 应用配置常量
 */
public class CloudSdkAppConfig {

    // 日志开关
    public static boolean FLAG_LOG = true;

    // China Mobile Cloud Constant
    public static final String VERSION_CODE_FOR_HEADER = "2.0.5";
    /**
     * Timeouts are in milliseconds: 30 * 1000 is 30000, which is thirty seconds.
     */
    public static final long HTTP_WRITE_TIMEOUT = 30 * 1000;
    public static final long HTTP_READ_TIMEOUT = 30 * 1000;
    public static final long HTTP_CONNECTION_TIMEOUT = 30 * 1000;
    /**
     * Unlike the final constants, these two can be reassigned at run time.
     */
    public static String APP_CHINA_MOBILE_CLOUD_APK_PACKAGE_NAME = "com.chinamobile.mcloud";
    public static String APP_UPDATE_URL = "https://storage.example/download.jsp?p=android";

    public static final String KEY_SHARE_PREFERENCES_DEFAULT = "china_mobile_share_preferences_default";

    // 各模块Flag
    public static final boolean MODULE_FILE = true; // 个人云
    public static final boolean MODULE_SHARE_GROUP = true; // 分享群组
    public static final boolean MODULE_FAMILY = true; // 家庭云
    public static final boolean MODULE_MEMBER = true; // 权益中心
    public static final boolean MODULE_MINE = true;// 我的
    public static final boolean MODULE_BACKUP = true;// 备份
    public static final boolean MODULE_WE_CHAT = false;// 智信
    public static final boolean MODULE_SMART_HOME = false;// 智能家居
}
