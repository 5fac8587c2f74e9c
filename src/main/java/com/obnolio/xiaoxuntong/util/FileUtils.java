package com.obnolio.xiaoxuntong.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Resolves a picked file's Uri to a path on the device (Engine.getRealPathFromUri).
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                AppLog.error("FileUtils", "getPath " + e);
            }
        }
        return null;
    }

    /** A Uri is valid when it names a file that can be read. */
    public static boolean isValid(Context context, Uri uri) {
        String path = getPath(context, uri);
        return path != null && new File(path).canRead();
    }
}
