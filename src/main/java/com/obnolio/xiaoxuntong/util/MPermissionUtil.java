package com.obnolio.xiaoxuntong.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

/**
 * Run-time permissions of the app: the groups that screens ask for, each with its request code,
 * a check of whether they are all granted, and the way to the app's system settings.
 */
public class MPermissionUtil {

    public enum PermissionRequest {
        READ_WRITE_STORAGE(1001, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
        CAMERA(1002, Manifest.permission.CAMERA),
        AUDIO_RECORD(1003, Manifest.permission.RECORD_AUDIO),
        VIDEO(1004, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        private final int requestCode;
        private final String[] permissions;

        PermissionRequest(int requestCode, String... permissions) {
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public String[] getPermissions() {
            return permissions;
        }
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isGranted(Context context, String... permissions) {
        return hasPermissions(context, permissions);
    }

    /** Opens this app's page in the system settings, where the user can grant what was denied. */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openSettings(Context context) {
        openAppSettings(context);
    }

    public static void openPermissionSettings(Context context) {
        openAppSettings(context);
    }
}
