package com.huawei.mcs.api.patch.file;

import java.io.File;

/** Checks on a local file that the transfer layer uploads. */
public final class PatchFileUtil {

    private PatchFileUtil() {
    }

    /** Whether a file name can be stored in the cloud: not empty, and free of path and control characters. */
    public static boolean checkFileName(String name) {
        return name != null && !name.trim().isEmpty() && !name.matches(".*[\\\\/:*?\"<>|\\x00-\\x1f].*");
    }

    public static long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }
}
