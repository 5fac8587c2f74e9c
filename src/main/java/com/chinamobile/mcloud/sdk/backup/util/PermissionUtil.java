/*
 * Static helpers for Android runtime permissions: checking that a whole set is granted, picking
 * out the ones to ask for again, and reading the grant results handed back after a request.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * Returns true below API 23, where permissions are granted at install time; otherwise stops at
     * the first permission not granted. An empty array gives true.
     */
    public static boolean checkPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static List<String> getDeniedPermissions(Activity activity, String[] permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            // A permission is kept when it is not granted or when the system says a rationale
            // should be shown; the result keeps the input order and may be empty.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                list.add(permission);
            }
        }
        return list;
    }

    public static boolean verifyPermissions(int[] grantResults) {
        for (int i : grantResults) {
            // 0 is PackageManager.PERMISSION_GRANTED, so any other result fails the whole request;
            // an empty array counts as success.
            if (i != 0) {
                return false;
            }
        }
        return true;
    }
}
