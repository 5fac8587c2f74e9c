/*
 * Shared constants for the display layer: integer state codes for selecting, loading, uploading,
 * downloading and deleting items, view and show-mode codes, intent extra keys, file extension
 * lists, a MediaStore video projection and storage paths under the M_Cloud folder on external
 * storage. The path strings call Environment.getExternalStorageDirectory() when the class loads
 * and keep that root. Some codes are written in hex: 0x18 is 24, 0x11 is 17, 0x19 is 25, 0x20 is
 * 32 and 0x1D is 29. IMAGE_TYPES entries carry a leading dot and VIDEO_TYPES entries do not, and
 * both mix letter case, such as ".Bmp" and "Avi", so exact string matches against them are
 * case-sensitive. TEMP_PATH ends without a slash while MCLOUD_PATH and the other temp folders end
 * with one, which matters when names are appended.
 */
package com.chinamobile.mcloud.sdk.backup.wechat;

import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseArray;

public final class DisplayConstants {

    /**
     * 默认设置 显示状态
     */
    public final static int STATE_SHOW = 0x0;

    /**
     * Value 1 is shared by STATE_DISPLAY_CLOUD, STATE_UNSELECT, VIEW_SHOW and NET_SHOW, and value
     * 2 by STATE_SELECT, STATE_SELECTED, VIEW_OP and LOC_SHOW, so a bare number cannot tell these
     * apart; compare codes only within one group.
     */
    public final static int STATE_DISPLAY_CLOUD = 1;
    /**
     * 选择状态
     */
    public final static int STATE_SELECT = 0x2;

    /**
     * 未选择状态
     */
    public final static int STATE_UNSELECT = 1;

    /**
     * 已选择状态
     */
    public final static int STATE_SELECTED = 2;

    /**
     * 删除文件
     */
    public final static int STATE_DELETE = 5;

    /**
     * 正在加载
     */
    public final static int STATE_LOADING = 6;

    /**
     * 加载成功
     */
    public final static int STATE_LOAD_SUCCEED = 7;
    /**
     * 备份状态，任务失败
     */
    public final static int STATE_TASK_FAIL_CLOUD = 36;

    /**
     * 恢复状态，任务失败
     */
    public final static int STATE_TASK_FAIL_LOCAL = 103;


    /**
     * 连接服务器超时
     */
    public final static int STATE_TIME_OUT = 37;

    /**
     * Same value, 37, as STATE_TIME_OUT.
     */
    public final static int STATE_LOAD_DOWNLOAD_SUCESS = 37;

    public final static int STATE_CALENDAR_SYNC_SUCCESS = 39;

    public final static int STATE_DELETE_FAIL = 40;
    /**
     * 选择文件
     */
    public final static int STATE_GET_DOWN = 12;

    /**
     * 状态选择完成，上传文件
     */
    public final static int STATE_UPLOAD = 13;
    /**
     * 正在上传文件
     */
    public final static int STATE_UPLOADING = 14;

    /**
     * 上传完成
     */
    public final static int STATE_UPLOAD_SUCCEED = 15;

    /**
     * 加载图片成功
     */
    public final static int STATE_LOAD_IMAGE_FINISH = 0x18;

    /**
     * 加载图片失败
     */

    public final static int STATE_LOAD_IMAGE_FAIL = 0x11;


    /***
     * 操作预览时，部分图片加载成功
     */
    public final static int STATE_LOAD_IMAGE_PART_FINISH = 0x19;

    /**
     * 图片缓存
     */
    public final static int STATE_IMAGE_CACHE = 0x20;

    public final static int STATE_ERROR = 10;

    public final static int STATE_REFRESH_SUCESS = 33;

    /**
     * 文件视图
     */
    public final static int VIEW_SHOW = 1;
    /**
     * 删除，分享，下载 视图
     */
    public final static int VIEW_OP = 2;

    /**
     * 未加载
     */
    public final static int STATE_UNLOAD = 11;
    /**
     * 加载失败
     */
    public final static int STATE_LOAD_FAIL = 21;

    /**
     * 删除成功
     */
    public final static int STATE_DELETE_SUCCEED = 20;

    /**
     * 图片下载失败
     */
    public final static int STATE_DOWN_FAIL = 22;

    /**
     * 上传失败
     */
    public final static int STATE_UPLOAD_FAIL = 23;

    /**
     * 显示在Temp_local目录下
     */
    public final static int STATE_DISPLAY_LOCAL = 101;

    /**
     * 正在下载
     */
    public final static int STATE_DOWNING = 4;

    /**
     * 图片下载成功
     */
    public final static int STATE_DOWN = 3;

    /**
     * 应用已安装
     */
    public final static int STATE_APP_INSTALL = 30;

    /**
     * 文件图片
     */
    public final static int FILE_IMAGE = 126;

    /**
     * 手机安装包
     */
    public final static int STATE_APP_BACKUP = 0x1D;


    /**
     * 云盘显示
     */
    public final static int NET_SHOW = 1;

    /**
     * 手机显示
     */
    public final static int LOC_SHOW = 2;
    /**
     * 程序根目录
     */
    public final static String MCLOUD_PATH = Environment.getExternalStorageDirectory() + "/M_Cloud/";

    /**
     * Extra keys for passing an image between screens; the reader and the writer must use the same
     * constant, including the spelling image_postion.
     */
    public final static String INTENT_SHOW_IMAGE = "intent_show_image";
    public final static String INTENT_IMAGE_THUMBNAIL = "image_thumbnail";
    public final static String INTENT_IMAGE_PATH = "image_path";
    public final static String INTENT_IMAGE_ID = "image_id";
    public final static String INTENT_IMAGE_POSTION = "image_postion";

    /**
     * 窗口宽度
     */
    private static int windowWidth;

    /**
     * 本地图片宽度
     */
    private static int locImageWidth;

    /**
     * 设置宽度
     */
    public static void setWidth(int phoneWidth) {
        windowWidth = phoneWidth;
        // Integer division: a width of 1080 gives 1080/3 − 1080/10 = 360 − 108 = 252.
        locImageWidth = windowWidth / 3 - windowWidth / 10;
    }

    public final static String IMAGE_TPATH = ".png";

    /**
     * The array reference is final but its contents are not; the static block below puts ".apk"
     * under key 1.
     */
    public final static SparseArray<String> SOFTWARE_TYPES = new SparseArray<>();

    public final static String APK = ".apk";

    static {
        SOFTWARE_TYPES.put(1, APK);
    }

    /**
     * Returns 0 until setWidth is called, and each setWidth call changes the value for all
     * callers.
     */
    public static int getLocImageWidth() {
        return locImageWidth;
    }


    public final static String THUMBNAIL_IMAGE_PATHNAME = "tempImage1";

    public final static int CHANGE_DISPLAY_TYPE = 38;
    /**
     * 图片格式
     */
    public final static String[] IMAGE_TYPES = {
            ".Bmp", ".iff", ".ilbm", ".tiff", ".tif", ".png", ".gif", ".jpeg", ".jpg", ".mng", ".xpm",
            ".psp", ".xcf", ".PCx", ".ppm", ".dxf", ".cdr"
    };
    /**
     * 视频格式
     */
    public final static String[] VIDEO_TYPES = {
            "m4v", "Avi", "mpeg", "mpg", "dat", "divx", "xvid", "rm", "rmvb", "mov", "qt", "asf", "wmv",
            "navi", "vob", "3gp", "mp4", "flv", "avs", "mkv", "ogm", "ts", "tp", "nsv"
    };
    /**
     * 视频搜索字段
     */
    public final static String[] VIDEO_SEARCH_SQL = {
            MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.MIME_TYPE
    };

    /**
     * 程序中的临时目录
     */
    public final static String TEMP_PATH = Environment.getExternalStorageDirectory() + "/M_Cloud/temp";

    /**
     * 存储本地图片 生成的压缩图 临时目录
     */
    public final static String TEMP_LOC_IMAGE_PATH =
            Environment.getExternalStorageDirectory() + "/M_Cloud/temp/image/";

    /**
     * 传输的原图片
     */
    public final static String TEMP_TRANSFER_IMAGE_PATH =
            Environment.getExternalStorageDirectory() + "/M_Cloud/transfer/image/";

    /**
     * 存储本地一次性图片 生成的压缩图
     */

    public final static String TEMP_QUCIK_IMAGE_PATH =
            Environment.getExternalStorageDirectory() + "/M_Cloud/temp/qimage/";

    /**
     * 存储本地视频图片 生成的压缩图标
     */

    public final static String TEMP_VIDEO_IMAGE_PATH =
            Environment.getExternalStorageDirectory() + "/M_Cloud/temp/video/";

    /**
     * 存储压缩后的图片
     */
    public final static String TEMP_COMPRESS_IMAGE =
            Environment.getExternalStorageDirectory() + "/M_Cloud/temp_compress/";

    /**
     * 软件存储
     */
    public final static String TEMP_SOFTWARE_PATH =
            Environment.getExternalStorageDirectory() + "/M_Cloud/temp/package/";

    /**
     * 存储云盘大图
     */

    public final static String TEMP_CLOUD_BIG_IMAGE_PATH =
            Environment.getExternalStorageDirectory() + "/M_Cloud/temp/bigcloudimage/";

    /**
     * The private constructor blocks instantiation from other classes.
     */
    private DisplayConstants() {

    }
}
