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

    public static boolean isFileExist(String filePath) {
        return com.chinamobile.mcloud.sdk.base.util.FileUtil.isFileExist(filePath);
    }
}
