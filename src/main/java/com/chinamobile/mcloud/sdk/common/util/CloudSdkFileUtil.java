package com.chinamobile.mcloud.sdk.common.util;

import java.util.List;

public class CloudSdkFileUtil {
    public static final int FILE_MUSIC_EXTEND_TYPE = 0;
    public static final int FILE_PHOTO_VIDEO_EXTEND_TYPE = 1;
    public static List getSupportFileMapping() { return null; }
    public static String getFileExtends(String a0) { return null; }
    public static String getFileMIME(String a0) { return null; }
    public static void checkPermissionAndJumpToPage(String a0, String a1, Object a2) {}
    public static boolean isEmpty(String a0) { return false; }
    public static Object getIconBySuffix(Object a0) { return null; }
    public static boolean isImageType(Object a0) { return false; }
    public static boolean isVideoType(Object a0) { return false; }
    public static boolean isDocumentType(Object a0) { return false; }
}
