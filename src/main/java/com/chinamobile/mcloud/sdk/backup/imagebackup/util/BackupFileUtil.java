/*
 * Classifies file names as image, video or other by their extension, using a lookup table that a
 * static block fills once when the class loads. getFileExtends extracts the lowercase text after
 * the last dot. isImageType and isVideoType compare the table entry for that text with the wanted
 * type, and an unknown or missing extension matches neither.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.util;

import com.chinamobile.mcloud.sdk.base.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据后缀判断文件时图片视频还是其他
 *
 */
public class BackupFileUtil {

    public static final String FILETYPE_IMAGE = "image";
    public static final String FILETYPE_VIDEO = "video";
    public static final String FILETYPE_OTHER = "other";

    /**
     * This field sits above the static block so the map exists before the init methods fill it.
     * Static initializers run in source order, so moving it below would leave it null while the
     * block runs.
     */
    private static final Map<String, String> FILE_EXTEND_TYPE = new HashMap<>();

    static {
        initExtendImage();
        initExtendVideo();
    }

    /**
     * 获取文件的后缀格式
     * @param file
     * @return
     */
    public static String getFileExtends(String file) {
        return getFileExtends(file, null);
    }

    /**
     * Returns def when StringUtil reports file as empty or when it has no dot. Otherwise it
     * returns the text after the last dot in lowercase, e.g. "DCIM/IMG_01.JPG" gives "jpg" and
     * "archive.tar.gz" gives "gz".
     */
    public static String getFileExtends(String file, String def) {
        String ext = def;
        if (!StringUtil.isEmpty(file)) {
            int index = file.lastIndexOf('.');
            if (-1 != index) {
                ext = file.substring(index + 1).toLowerCase();
            }
        }

        return ext;
    }

    private static void initExtendImage() {
        FILE_EXTEND_TYPE.put("png", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("jpg", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("gif", FILETYPE_IMAGE);

        FILE_EXTEND_TYPE.put("psd", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("eps", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("iff", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("ilbm", FILETYPE_IMAGE);

        // tif and tiff are in the table but mapped to other, so both isImageType and isVideoType
        // return false for them.
        FILE_EXTEND_TYPE.put("tiff", FILETYPE_OTHER);
        FILE_EXTEND_TYPE.put("tif", FILETYPE_OTHER);

        FILE_EXTEND_TYPE.put("mng", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("heic", FILETYPE_IMAGE);

        FILE_EXTEND_TYPE.put("jpeg", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("xpm", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("psp", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("pcx", FILETYPE_IMAGE);

        FILE_EXTEND_TYPE.put("xcf", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("ppm", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("dxf", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("cdr", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("bmp", FILETYPE_IMAGE);

        FILE_EXTEND_TYPE.put("webp", FILETYPE_IMAGE);
    }

    private static void initExtendVideo() {
        // This runs after initExtendImage, so a key put in both methods would end up as video.
        FILE_EXTEND_TYPE.put("avi", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("mov", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("mp4", FILETYPE_VIDEO);

        FILE_EXTEND_TYPE.put("m4v", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("mpeg", FILETYPE_VIDEO);

        FILE_EXTEND_TYPE.put("dat", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("divx", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("xvid", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("rmvb", FILETYPE_VIDEO);

        FILE_EXTEND_TYPE.put("rm", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("qt", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("asf", FILETYPE_VIDEO);

        FILE_EXTEND_TYPE.put("wmv", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("3gp", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("vob", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("navi", FILETYPE_VIDEO);

        FILE_EXTEND_TYPE.put("flv", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("avs", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("ogm", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("mkv", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("tp", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("nsv", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("ts", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("mgp", FILETYPE_VIDEO);
    }

    public static boolean isImageType(String file) {
        return isRightType(file, FILETYPE_IMAGE);
    }

    /**
     * With no extension, getFileExtends returns null, which the map reports as absent, so the
     * result stays false. The stored type is compared ignoring case, e.g. "a.PNG" gives "png" and
     * matches image.
     */
    private static boolean isRightType(String file, String type) {
        boolean result = false;
        String ext = getFileExtends(file);
        if (FILE_EXTEND_TYPE.containsKey(ext)) {
            result = type.equalsIgnoreCase(FILE_EXTEND_TYPE.get(ext));
        }
        return result;
    }

    public static boolean isVideoType(String file) {
        return isRightType(file, FILETYPE_VIDEO);
    }

}
