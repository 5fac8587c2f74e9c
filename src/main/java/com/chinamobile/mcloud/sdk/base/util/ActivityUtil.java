package com.chinamobile.mcloud.sdk.base.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens the SDK's screens by their route path (the @Route path of each activity, listed in ROUTES;
 * the annotation itself is kept only at build time). A path without a built class is logged and
 * nothing opens. Map values become the intent's extras.
 */
public class ActivityUtil {
    private static final String TAG = "ActivityUtil";
    /** Route path and activity, as the activities' @Route annotations give them (read at build time only). */
    private static final String[][] ROUTES = {
            {"/backup/cloudSdk/BackupTestActivity", "com.chinamobile.mcloud.sdk.backup.activity.BackupTestActivity"},
            {"/backup/cloudSdk/NewCloudBackupActivity", "com.chinamobile.mcloud.sdk.backup.activity.NewCloudBackupActivity"},
            {"/common/cloudSdk/CardActivity", "com.chinamobile.mcloud.sdk.common.activity.CardActivity"},
            {"/common/cloudSdk/CloudSdkWebViewActivity", "com.chinamobile.mcloud.sdk.common.activity.CloudSdkWebViewActivity"},
            {"/community/cloudSdk/CloudSdkAudioPlayActivity", "com.chinamobile.mcloud.community.activity.audio.CloudSdkAudioPlayActivity"},
            {"/community/cloudSdk/CloudSdkDocumentPreviewActivity", "com.chinamobile.mcloud.community.activity.CloudSdkDocumentPreviewActivity"},
            {"/community/cloudSdk/CloudSdkPicDetailUploadActivity", "com.chinamobile.mcloud.community.activity.CloudSdkPicDetailUploadActivity"},
            {"/community/cloudSdk/CloudSdkShareGroupInviteActivity", "com.chinamobile.mcloud.community.activity.CloudSdkQrCodeInviteActivity"},
            {"/community/cloudSdk/CloudSdkSmsLoginActivity", "com.chinamobile.mcloud.community.activity.CloudSdkSmsLoginActivity"},
            {"/community/cloudSdk/CloudSdkVideoPlayActivity", "com.chinamobile.mcloud.community.activity.video.CloudSdkVideoPlayActivity"},
            {"/community/cloudSdk/CloudSdkZoomActivity", "com.chinamobile.mcloud.community.activity.CloudSdkZoomActivity"},
            {"/family/cloudSdk/CloudSdkFamilyCreateActivity", "com.chinamobile.mcloud.sdk.family.activity.CloudSdkFamilyCreateActivity"},
            {"/family/cloudSdk/CloudSdkFamilyGalleryCreateActivity", "com.chinamobile.mcloud.sdk.family.activity.CloudSdkFamilyGalleryCreateActivity"},
            {"/family/cloudSdk/CloudSdkFamilyMemberDeleteActivity", "com.chinamobile.mcloud.sdk.family.activity.CloudSdkFamilyMemberDeleteActivity"},
            {"/family/cloudSdk/CloudSdkFamilyMembersActivity", "com.chinamobile.mcloud.sdk.family.activity.CloudSdkFamilyMembersActivity"},
            {"/family/cloudSdk/CloudSdkFamilySettingsActivity", "com.chinamobile.mcloud.sdk.family.activity.CloudSdkFamilySettingsActivity"},
            {"/family/cloudSdk/CloudSdkFamilySwitchActivity", "com.chinamobile.mcloud.sdk.family.activity.CloudSdkFamilySwitchActivity"},
            {"/family/cloudSdk/FamilyMainActivity", "com.chinamobile.mcloud.sdk.family.activity.FamilyMainActivity"},
            {"/family/cloudSdk/UploadPhotoDescriptionActivity", "com.chinamobile.mcloud.sdk.family.activity.UploadPhotoDescriptionActivity"},
            {"/file/cloudSdk/CloudSdkFileListActivity", "com.chinamobile.mcloud.sdk.file.filelist.CloudSdkFileListActivity"},
            {"/main/cloudSdk/CloudSdkLoginActivity", "com.chinamobile.mcloud.sdk.main.activity.CloudSdkLoginActivity"},
            {"/main/cloudSdk/CloudSdkMainActivity", "com.chinamobile.mcloud.sdk.main.activity.CloudSdkMainActivity"},
            {"/main/cloudSdk/CloudSdkMoreNewsActivity", "com.chinamobile.mcloud.sdk.main.activity.CloudSdkMoreNewsActivity"},
            {"/shareGroup/cloudSdk/CloudSdkShareGroupActivity", "com.chinamobile.mcloud.sdk.sharegroup.CloudSdkShareGroupActivity"},
            {"/trans/cloudSdk/CloudSdkChoosePictureAlbumActivity", "com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkChoosePictureAlbumActivity"},
            {"/trans/cloudSdk/CloudSdkUploadLocMusicActivity", "com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocMusicActivity"},
            {"/trans/cloudSdk/CloudSdkUploadLocPictureActivity", "com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocPictureActivity"},
            {"/trans/cloudSdk/TransManagerActivity", "com.chinamobile.mcloud.sdk.trans.activity.TransManagerActivity"},
    };
    private static Map<String, Class<?>> routes;

    private static synchronized Map<String, Class<?>> routes() {
        if (routes == null) {
            routes = new HashMap<>();
            for (String[] route : ROUTES) {
                try {
                    routes.put(route[0], Class.forName(route[1]));
                } catch (ClassNotFoundException | LinkageError e) {
                    Logger.w(TAG, "route class not built: " + route[1]);
                }
            }
        }
        return routes;
    }

    /** The intent of a route path, or null when no activity has that path. */
    public static Intent buildIntent(Context context, String path, Map<String, Object> params) {
        Class<?> target = routes().get(path);
        if (target == null) {
            Logger.e(TAG, "no activity for route " + path);
            return null;
        }
        Intent intent = new Intent(context, target);
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) putExtra(intent, e.getKey(), e.getValue());
        }
        return intent;
    }

    private static void putExtra(Intent intent, String key, Object v) {
        if (v instanceof String) intent.putExtra(key, (String) v);
        else if (v instanceof Integer) intent.putExtra(key, (Integer) v);
        else if (v instanceof Long) intent.putExtra(key, (Long) v);
        else if (v instanceof Boolean) intent.putExtra(key, (Boolean) v);
        else if (v instanceof Float) intent.putExtra(key, (Float) v);
        else if (v instanceof Double) intent.putExtra(key, (Double) v);
        else if (v instanceof Bundle) intent.putExtra(key, (Bundle) v);
        else if (v instanceof Parcelable) intent.putExtra(key, (Parcelable) v);
        else if (v instanceof Serializable) intent.putExtra(key, (Serializable) v);
        else if (v != null) intent.putExtra(key, String.valueOf(v));
    }

    public static void startActivity(String path) {
        startActivity(path, null);
    }

    public static void startActivity(String path, Map<String, Object> params) {
        Context context = CloudSdkApplication.getInstance().getGlobalContext();
        Intent intent = buildIntent(context, path, params);
        if (intent == null) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, String path, Map<String, Object> params, int requestCode) {
        Intent intent = buildIntent(activity, path, params);
        if (intent != null) activity.startActivityForResult(intent, requestCode);
    }

    /** Whether this app is in the foreground. */
    public static boolean isReception(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (p.processName.equals(context.getPackageName())) {
                return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
