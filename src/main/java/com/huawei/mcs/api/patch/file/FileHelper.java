package com.huawei.mcs.api.patch.file;

import com.chinamobile.mcloud.sdk.backup.imagebackup.util.BackupFileUtil;

import java.io.File;

/** Local-file checks of the upload callback. */
public class FileHelper {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isImage(String path) {
        return BackupFileUtil.isImageType(path);
    }

    public static boolean isVideo(String path) {
        return BackupFileUtil.isVideoType(path);
    }
}
