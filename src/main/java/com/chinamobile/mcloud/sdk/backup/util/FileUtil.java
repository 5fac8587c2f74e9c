package com.chinamobile.mcloud.sdk.backup.util;

import com.chinamobile.mcloud.sdk.backup.imagebackup.util.BackupFileUtil;

/** The transfer list's file checks. */
public class FileUtil {

    /** The backup catalog kind of a local file, as the photo backup numbers them: 1 photo, 3 video, 0 anything else. */
    public static int getFileType(String path) {
        if (BackupFileUtil.isImageType(path)) {
            return 1;
        }
        return BackupFileUtil.isVideoType(path) ? 3 : 0;
    }

    /** The name, or "name(1).ext", "name(2).ext", ... when a file of that name is already in the folder. */
    public static String checkFileName(String name, String dirPath) {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        String free = name;
        for (int i = 1; new java.io.File(dirPath, free).exists(); i++) {
            free = base + "(" + i + ")" + ext;
        }
        return free;
    }

    public static boolean isFileExist(String filePath) {
        return com.chinamobile.mcloud.sdk.base.util.FileUtil.isFileExist(filePath);
    }
}
