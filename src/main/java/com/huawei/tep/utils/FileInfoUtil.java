package com.huawei.tep.utils;

import java.io.File;

/** Facts about a local file that the backup tables store. */
public final class FileInfoUtil {

    private FileInfoUtil() {
    }

    /** The file's facts, or null when no file is at the path. */
    public static FileInfo getFileInfo(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        return file.isFile() ? new FileInfo(file.lastModified()) : null;
    }

    public static final class FileInfo {
        private final long lastModifyTime;

        FileInfo(long lastModifyTime) {
            this.lastModifyTime = lastModifyTime;
        }

        public long getLastModifyTime() {
            return lastModifyTime;
        }
    }
}
