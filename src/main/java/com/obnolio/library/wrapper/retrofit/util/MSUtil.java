package com.obnolio.library.wrapper.retrofit.util;

import java.io.File;

/**
 * Small checks used around the HTTP calls.
 */
public final class MSUtil {

    private MSUtil() {
    }

    public static boolean checkObjNotNull(Object obj) {
        return obj != null;
    }

    public static boolean checkFileExist(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean deleteAFile(String path) {
        return path != null && new File(path).delete();
    }
}
