/*
 * Gathers the SDK's shared constants: server result codes, intent extra keys, catalog and content
 * type numbers, request header values, task statuses and pause reasons, backup types, paths and
 * portrait settings. A few annotation types built with IntDef and StringDef limit some int and
 * String parameters to the listed values.
 */
package com.chinamobile.mcloud.sdk.base.config;

import android.os.Environment;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Constant {

    /**
     * These result codes are numbers, while the RESULT_CODE_ group further down holds Strings, so
     * each must be compared with a value of the same kind.
     */
    public static final int XML_RESULT_CODE_FILE_NOT_EXIST = 9149;
    public static final int XML_RESULT_CODE_CATALOG_LEVEL_MAX = 200000650;
    public static final int XML_RESULT_CODE_LENGTH_MAXIMUM_50 = 200000400;
    public static final int XML_RESULT_CODE_MOVE_LENGTH_MAXIMUM = 200000411;
    public static final int XML_RESULT_CODE_SENSITIVE_WORDS = 9470;
    public static final int XML_RESULT_CODE_MOVE_TO_SELF = 9464;
    /**
     * Although it is declared long, this still compares equal to an int code of 0, because the int
     * is widened.
     */
    public static final long XML_RESULT_CODE_SUCCESS = 0;

    public static final String DB_CLOUD_SDK_CACHE = "mcloud_sdk_cache";

    // 目录状态显示
    public static long TRUE = 1;//0001
    public static long FALSE = 0;//0000
    // 个人云跳转参数
    public static final String INTENT_PARAM_CLASS = "INTENT_PARAM_CLASS";
    public static final String INTENT_CATALOG_ID = "INTENT_CATALOG_ID";
    public static final String INTENT_CATALOG_NAME = "INTENT_CATALOG_NAME";
    public static final String INTENT_FULL_ID_PATH = "INTENT_FULL_ID_PATH";
    public static final String INTENT_CATALOG_PATH_LIST = "INTENT_CATALOG_PATH_LIST";
    public static final String INTENT_CONTENT_CLASS = "INTENT_CONTENT_CLASS";
    public static final String INTENT_BACK_FINISH = "INTENT_BACK_FINISH";
    // 群组跳转参数
    public static final String INTENT_GROUP_ID = "INTENT_GROUP_ID";
    // 家庭云跳转参数
    public static final String INTENT_FAMILY_CLOUD_ID = "INTENT_FAMILY_CLOUD_ID";
    public static final String INTENT_FAMILY_PHOTO = "INTENT_FAMILY_PHOTO";
    public static final String INTENT_FAMILY_MUSIC = "INTENT_FAMILY_MUSIC";
    public static final String INTENT_FAMILY_PHOTO_ID = "INTENT_FAMILY_PHOTO_ID";
    public static final String INTENT_CLOUD_TYPE = "INTENT_CLOUD_TYPE";
    public static final String FAMILY_FILE_CATALOG_MUSIC = "FAMILY_FILE_CATALOG_MUSIC";

    public static final String INTENT_FILTER_DELETE_SHARE_GROUP = "com.chinamobile.mcloud.sdk.sharegroup.setting.DeleteShareGroup";
    public static final String INTENT_FILTER_EDIT_SHARE_GROUP = "com.chinamobile.mcloud.sdk.sharegroup.setting.EditShareGroup";


    /**
     * Catalog types run from -1 for all through 5. The content types below use the same numbers
     * for the same kinds from 0 to 5, and add 6, 7, 8 and 12.
     */
    public static long CATALOG_TYPE_ALL = -1;
    public static long CATALOG_TYPE_NORMAL = 0;
    public static long CATALOG_TYPE_PHOTO = 1;
    public static long CATALOG_TYPE_AUDIO = 2;
    public static long CATALOG_TYPE_VIDEO = 3;
    public static long CATALOG_TYPE_MESSAGE = 4;
    public static long CATALOG_TYPE_DOCUMENT = 5;

    /**
     * The content type is a String: "1" marks a catalog and "0" marks a content item.
     */
    public static String CONTENT_TYPE_CATALOG = "1";
    public static String CONTENT_TYPE_CONTENT = "0";

    public static long TYPE_CONTENT_OTHER = 0;
    public static long TYPE_CONTENT_IMAGE = 1;
    public static long TYPE_CONTENT_AUDIO = 2;
    public static long TYPE_CONTENT_VIDEO = 3;
    public static long TYPE_CONTENT_DOCUMENT = 5;
    public static long TYPE_CONTENT_MESSAGE = 4;
    public static long TYPE_CONTENT_SHARED_EDIT = 6;
    public static long TYPE_CONTENT_SHARED_EXCEL = 7;
    public static long TYPE_CONTENT_SHARED_PPT = 8;
    public static long TYPE_CONTENT_APK = 12;

    public static final String ERROR_PERMISSION_DENY = "permission_deny";
    public static final String ERROR_NO_LOGIN = "no_login";
    public static final String ERROR_NETWORK = "network_deny";

    /**
     * These are String codes, compared with equals: "0" is success and "1" is failure.
     */
    public static final String RESULT_CODE_SUCCESS = "0";
    public static final String RESULT_CODE_FAILED = "1";
    //成员不在
    public static final String RESULT_CODE_SHARE_GROUP_NOT_IN = "1909011503";
    // 个人云column
    public static final String RESULT_CODE_CATALOG_NOT_EXISTS = "1909011509";
    public static final String RESULT_CODE_SENSITIVE_WORDS = "1909011520";
    public static final String RESULT_CODE_GROUP_MOVE_LENGTH_MAXIMUM = "1909011500";
    public static final String RESULT_CODE_CATALOG_LEVEL_MAX = "1909011536";
    // 群组column
    public static final String RESULT_CODE_SHARE_GROUP_DISBAND = "1909011501";
    public static final String RESULT_CODE_SHARE_GROUP_MAX_NUM = "1909011512";
    // 家庭云column
    // 家庭成员相关
    public static final String RESULT_CODE_FAMILY_CATALOG_LEVEL_MAX = "1809011800";
    public static final String RESULT_CODE_FAMILY_SENSITIVE_WORDS = "1809012000";
    public static final String RESULT_CODE_FAMILY_CATALOG_NOT_EXISTS = "1809011510";
    public static final String RESULT_CODE_FAMILY_NOT_MEMBER = "1809011501";
    public static final String RESULT_CODE_FAMILY_COUNT_MAX = "1809011503";
    public static final String RESULT_CODE_FAMILY_NOT_EXIST = "1809012303";

    public static final String CACHE_FAMILY_SELECTED_CONTENT = "CACHE_FAMILY_SELECTED_CONTENT";


    /**
     * These header values are not final, so code can replace them at run time.
     */
    public static String xDeviceInfo = "5";
    public static String xSvcType = "1";
    public static String xUserAgent = ""; //UA信息
    public static String xmmSource = "official";
    public static String xhuaweichannedSrc="10208700";

    public static final String FUNCTION_ID = "FUNCTION_ID";
    /**
     * Function IDs run from 0 for main to 6 for backup, one per module.
     */
    public static final int FUNCTION_ID_MAIN = 0;
    public static final int FUNCTION_ID_PERSONAL = 1;
    public static final int FUNCTION_ID_SHARE_GROUP = 2;
    public static final int FUNCTION_ID_FAMILY = 3;
    public static final int FUNCTION_ID_MEMBER = 4;
    public static final int FUNCTION_ID_MINE = 5;
    public static final int FUNCTION_ID_BACKUP = 6;


    public static final String HOME_DYNAMIC_TAB = "FUNCTION_ID";
    public static final int HOME_DYNAMIC_TAB_PERSONAL = 0;
    public static final int HOME_DYNAMIC_TAB_FAMILY = 1;


    /**
     * The number of items per page for paged lists; share group member lists use the larger size
     * of 500.
     */
    public static final int PAGE_SIZE = 20;
    public static final int PAGE_SIZE_SHARE_GROUP_MEMBER = 500;
    /**
     * Pause reasons start at 0 for none, while statuses start at 1, so 0 is not a valid Status.
     */
    public static final int PAUSE_NONE = 0;
    public static final int PAUSE_NO_NETWORK = 1;
    public static final int PAUSE_NO_SPACE = 2;
    public static final int PAUSE_MOVE_TO_BACK = 3;
    public static final int PAUSE_NO_WIFI = 4;
    public static final int STATUS_WAIT = 1;
    public static final int STATUS_RUNING = 2;
    public static final int STATUS_COMPLETE = 3;
    public static final int STATUS_FAIL = 4;

    /**
     * The cloud type numbers 0 to 3 are the values allowed by the TaskType annotation.
     */
    public static final int TYPE_CLOUD_PERSONAL = 0;
    public static final int TYPE_CLOUD_SHARE_GROUP = 1;
    public static final int TYPE_CLOUD_FAMILY = 2;
    public static final int TYPE_CLOUD_IMAGE_BACKUP = 3;
    public static int FAMILY_CATALOG_TYPE_DOC = 3;
    public static int FAMILY_CATALOG_TYPE_MUSIC = 2;
    public static int FAMILY_CATALOG_TYPE_MAGAZINE = 6;
    public static int FAMILY_CATALOG_TYPE_ALBUM = 5;
    public static String MEMORY_FAMILY_ROOT_PATH = "MEMORY_FAMILY_ROOT_PATH";


    /**
     * Backup data types, numbered 1 to 6.
     */
    public static final int TYPE_CONTACT = 1;
    public static final int TYPE_SMS = 2;
    public static final int TYPE_APP = 3;
    public static final int TYPE_IMAGE = 4;
    public static final int TYPE_VIDEO = 5;
    public static final int TYPE_WECHAT = 6;


    /**
     * Built once, when the class loads, from the external storage root plus /M_Cloud/download.
     */
    public static final String MCS_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath() + "/M_Cloud/download";
    // 备份恢复
    public static final String DEFAULTPATH = File.separator + "backup" + File.separator + "Data";

    //-----portrait----------------------------------------------------------------------------------
    public static String URL_PORTRAIT_TYPE_MEMBER = "http://avatar.example/private_share/groupavatar_file.png";
    public static String URL_PORTRAIT_TYPE_DOCUMENT = "http://avatar.example/private_share/groupavatar_video.png";
    public static String URL_PORTRAIT_TYPE_PIC = "http://avatar.example/private_share/groupavatar_pic.png";

    /**
     * Portrait type numbers 1 to 3 pair with the URL and preference key constants around them:
     * member, picture and document.
     */
    public static int TYPE_PORTRAIT_MEMBER = 1;
    public static int TYPE_PORTRAIT_PICTURE = 2;
    public static int TYPE_PORTRAIT_DOCUMENT = 3;

    public static final String SP_URL_PORTRAIT_TYPE_MEMBER = "SP_URL_PORTRAIT_TYPE_MEMBER";
    public static final String SP_URL_PORTRAIT_TYPE_PIC = "SP_URL_PORTRAIT_TYPE_PIC";
    public static final String SP_URL_PORTRAIT_TYPE_DOCUMENT = "SP_URL_PORTRAIT_TYPE_DOCUMENT";


    /**
     * Invitation channel codes are Strings, 2 for WeChat and 3 for QQ, as the names say.
     */
    public static String TYPE_INVITATION_CHANNEL_QQ = "3";
    public static String TYPE_INVITATION_CHANNEL_WX = "2";
    public static final String CFG_KEY_GROUP_MEMBER_MAX_AMOUNT = "isbo.groupMemberMaxAmount";

    /**
     * SOURCE retention means these annotations exist only for lint and the compiler, and nothing
     * checks the values at run time.
     */
    @IntDef({STATUS_COMPLETE, STATUS_FAIL, STATUS_RUNING, STATUS_WAIT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {

    }

    @IntDef({PAUSE_NONE, PAUSE_NO_NETWORK, PAUSE_NO_SPACE, PAUSE_MOVE_TO_BACK, PAUSE_NO_WIFI})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Reason {

    }

    @IntDef({TYPE_CLOUD_PERSONAL, TYPE_CLOUD_SHARE_GROUP, TYPE_CLOUD_FAMILY, TYPE_CLOUD_IMAGE_BACKUP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TaskType {

    }

    /**
     * Limits String error parameters to the three ERROR_ values.
     */
    @StringDef({ERROR_PERMISSION_DENY, ERROR_NETWORK, ERROR_NO_LOGIN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ERROR {

    }

}
