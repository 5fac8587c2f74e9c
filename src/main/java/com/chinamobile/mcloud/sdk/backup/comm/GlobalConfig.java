/*
 * Keeps process-wide backup settings in one lazily created instance. These are the login, exit and
 * first-run flags, the status codes for SMS, photo, video and contact work, scan paths under
 * external storage, and two image size thresholds. The instance fields live only in memory and are
 * read and replaced through plain getters and setters. The nested UrlConfig finds service
 * addresses in SharePreferencesUtil: first a value under the Info_ prefix, then one copied under
 * url_config_, then a built-in default. Its setUrl performs that copy.
 */
package com.chinamobile.mcloud.sdk.backup.comm;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;

public class GlobalConfig
{

    public static class UrlConfig {
        public static final String INFO = "Info_";

        private static final String PREFIX = "url_config_";

        private static final String URL_KEY_CMPASS = "cmpassurl";
        private static final String URL_VALUE_CMPASS = "http://www.passport.example";

        private static final String URL_KEY_EDIT = "editurl";
        private static final String URL_VALUE_EDIT = "http://203.0.113.10";

        public static String getCMPassUrl(Context context) {
            return getUrl(context, URL_KEY_CMPASS, URL_VALUE_CMPASS);
        }

        public static String getEditUrl(Context context) {
            return getUrl(context, URL_KEY_EDIT, URL_VALUE_EDIT);
        }

        /**
         * Takes the first non-empty value, checked in order: Info_ plus the key, then url_config_
         * plus the key. An empty stored string falls through to the next source, and the default
         * is returned only when both are empty.
         */
        private static String getUrl(Context context, String key, String def) {
            String url = SharePreferencesUtil.getString(INFO + key, "");
            if (!TextUtils.isEmpty(url) && url.length() > 0) {
                return url;
            }

            url = getUrlFromLocal(context, PREFIX + key);
            if (!TextUtils.isEmpty(url) && url.length() > 0) {
                return url;
            }

            return def;
        }

        private static String getUrlFromLocal(Context context, String key) {
            return SharePreferencesUtil.getString(key, "");
        }

        public static void setCMPassUrl(Context context) {
            setUrl(context, URL_KEY_CMPASS);
        }

        public static void setEditUrl(Context context) {
            setUrl(context, URL_KEY_EDIT);
        }

        /**
         * Copies the Info_ value to the url_config_ key only when it is non-empty, so an empty
         * Info_ entry leaves any earlier copy in place.
         */
        public static void setUrl(Context context, String key) {
            String url = SharePreferencesUtil.getString(INFO + key, "");
            if (!TextUtils.isEmpty(url) && url.length() != 0) {
                setUrlToLocal(context, PREFIX + key, url);
            }
        }
        private static void setUrlToLocal(Context context, String key, String value) {
            SharePreferencesUtil.putString(key, value);
        }
    }

    private boolean mIsExitFlag = false; // 退出
    private boolean mIsLoginFlag = false; // 正在登陆

    private boolean mIsDeleteContact = false; // 联系人是否被删除

    private static GlobalConfig mInstance = null;

    private boolean mIsFirstRun = true;

    private boolean mIsShowInListView = false; // 详细信息是否显示在集合类视图中
    /**
     * This is a boxed Boolean, so the setter accepts null and the getter then returns null, which
     * throws if a caller unboxes it.
     */
    private Boolean isFirstShowForAnnouncement = true; //是否首次弹出公告窗口
    /**
     * 短信备份状态
     */
    private int mSmsBackupStatus = -2147483635;

    /**
     * 本地媒体扫描状态
     */
    private int mPhotoBackupStatus = 570425349;

    /**
     * 本地媒体扫描状态
     */
    private int mVideoBackupStatus = 587202565;

    /**
     * 联系人恢复状态
     */
    private int mContactsStatus = 1342177291;

    // 登录状态
    private int mLoginStatus = 268435456;

    // 本地媒体扫描的文件根路径
    private String sdcardPath = Environment.getExternalStorageDirectory().getPath();
    /**
     * Both scan paths are built from sdcardPath when the instance is created; setScanFilePath and
     * setScanFileExcludePath replace the whole string rather than re-deriving it.
     */
    private String scanFilePath = sdcardPath + "/M_Cloud/";
    private String scanFileExcludePath = sdcardPath + "/M_Cloud/temp";

    // 图片按大小分级
    private long imageMiddleSize = 500 * 1024;
    /**
     * The thresholds are 512000 (500 × 1024) and 307200 (300 × 1024). They have getters but no
     * setters, so they never change after construction.
     */
    private long imageLittleSize = 300 * 1024;

    private GlobalConfig()
    {
    }

    /**
     * Synchronized so that two first calls at once cannot each create an instance; the getters and
     * setters on that instance use no locking.
     */
    public static synchronized GlobalConfig getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new GlobalConfig();
        }

        return mInstance;
    }

    public long getImageLittleSize()
    {
        return imageLittleSize;
    }

    public long getImageMiddleSize()
    {
        return imageMiddleSize;
    }

    public boolean getIsDeleteContact()
    {
        return mIsDeleteContact;
    }
    public Boolean getIsFirstShowForAnnouncement() {
        return isFirstShowForAnnouncement;
    }

    public boolean getIsLoginFlag()
    {
        return mIsLoginFlag;
    }

    public int getLoginStatus()
    {
        return mLoginStatus;
    }

    public int getPhotoBackupStatus()
    {
        return mPhotoBackupStatus;
    }

    public String getScanFileExcludePath()
    {
        return scanFileExcludePath;
    }

    public String getScanFilePath()
    {
        return scanFilePath;
    }

    // / 获取sd卡绝对路径
    public String getSdcardPath()
    {
        return sdcardPath;
    }

    /**
     * Its initial value equals the code that SMSRcsCallbackImpl.finish stores, so before any
     * backup it reads the same as after a finished one.
     */
    public int getSmsBackupStatus()
    {
        return mSmsBackupStatus;
    }

    public int getVideoBackupStatus()
    {
        return mVideoBackupStatus;
    }

    public int getmContactsStatus()
    {
        return mContactsStatus;
    }

    // 是否已经退出
    public boolean isExited()
    {
        return mIsExitFlag;
    }

    public boolean isFirstStart()
    {
        return mIsFirstRun;
    }

    /**
     * True only when account user info exists and its token is non-null, so an empty token string
     * still counts as logged in.
     */
    public boolean isLogined(Context context)
    {
        if (CloudSdkAccountManager.getUserInfo() == null)
            return false;
        return null != (CloudSdkAccountManager.getUserInfo().getToken());
    }

    public boolean isShowInListView()
    {
        return mIsShowInListView;
    }

    // 联系人是否已经被删除
    public void setDeleteContact(boolean isDeleteContact)
    {
        mIsDeleteContact = isDeleteContact;
    }

    public void setExitFlag(boolean flag)
    {
        mIsExitFlag = flag;
    }
    public void setIsFirstShowForAnnouncement(Boolean firstShowForAnnouncement) {
        isFirstShowForAnnouncement = firstShowForAnnouncement;
    }
    public void setLoginFlag(boolean flag)
    {
        mIsLoginFlag = flag;
    }

    public void setLoginStatus(int status)
    {
        mLoginStatus = status;
        Logger.d("GlobalConfig", "SetLoginStatus  = "+status);
    }

    public void setPhotoBackupStatus(int photoBackupStatus)
    {
        mPhotoBackupStatus = photoBackupStatus;
    }

    /**
     * setRunLevel is the only writer of the first-run flag that isFirstStart returns.
     */
    public void setRunLevel(boolean flag)
    {
        mIsFirstRun = flag;
    }

    public void setScanFileExcludePath(String scanFileExcludePath)
    {
        this.scanFileExcludePath = scanFileExcludePath;
    }

    public void setScanFilePath(String scanFilePath)
    {
        this.scanFilePath = scanFilePath;
    }

    public void setShowInListView(boolean isShowInListView)
    {
        mIsShowInListView = isShowInListView;
    }

    public void setSmsBackupStatus(int smsBackupStatus)
    {
        mSmsBackupStatus = smsBackupStatus;
    }

    public void setVideoBackupStatus(int videoBackupStatus)
    {
        mVideoBackupStatus = videoBackupStatus;
    }

    public void setmCalendarStatus(int calendarStatus)
    {
    }

    public void setmContactsStatus(int contactsStatus)
    {
        mContactsStatus = contactsStatus;
    }

}
