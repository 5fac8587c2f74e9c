package com.chinamobile.mcloud.sdk.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.chinamobile.mcloud.sdk.backup.util.PermissionUtil;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;

/**
 * Runs an action that needs runtime permissions: permission(...).callback(...).request() reports
 * granted when the app holds every one of them, denied otherwise (the caller then sends the user
 * to the app's settings page with launchAppDetailsSettings).
 */
public class CloudPermissionUtils {
    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    private final String[] permissions;
    private SimpleCallback callback;

    private CloudPermissionUtils(String[] permissions) {
        this.permissions = permissions;
    }

    public static CloudPermissionUtils permission(String... permissions) {
        return new CloudPermissionUtils(permissions);
    }

    public CloudPermissionUtils callback(SimpleCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        boolean granted = PermissionUtil.checkPermissions(CloudSdkApplication.getInstance().getApplication(), permissions);
        if (callback == null) return;
        if (granted) callback.onGranted();
        else callback.onDenied();
    }

    /** Opens the system's details page of this app, where the user grants the permissions. */
    public static void launchAppDetailsSettings() {
        Context context = CloudSdkApplication.getInstance().getApplication();
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
