/*
 * Permission helpers for the backup UI. Checks and requests are passed on to EasyPermissions, a
 * notification-settings screen is opened with an intent chosen by OS level, and localized dialog
 * titles and texts are built for a given permission string. Permission names are matched
 * case-insensitively for most branches, and the first matching branch decides the result.
 */
package com.chinamobile.mcloud.sdk.backup.contacts.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.chinamobile.mcloud.sdk.backup.R;

public class PermissionHelper {


    /**
     * Below Android 6.0 every permission counts as granted at install time. From 6.0 on,
     * EasyPermissions.hasPermissions also treats READ_CONTACTS as missing when a query of the raw
     * contacts returns null or throws, even if the system reports it as granted.
     */
    public static boolean checkPermissions(Context context, String... perms) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return EasyPermissions.hasPermissions(context, perms);
    }


    public static boolean shouldShowRequestPermissionRationale(Context context, @NonNull String perm) {
        // Returns false for every permission, whatever the context.
        return false;
    }


    /**
     * 跳转到通知设置界面
     * @param acv
     */
    public static final void requestNotificatonPermission(Activity acv, int resCode) {
        // The same action cannot be used on every OS level, so the intent is filled in per SDK
        // range before it is launched.
        Intent intent = new Intent();
        //8.0及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // From 8.0 on, the settings screen reads the package from the platform's
            // EXTRA_APP_PACKAGE key.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, acv.getPackageName());
        }
        //5.0-7.1
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // On 5.0 to 7.1 the same action is used, but the package and uid go under the plain
            // keys "app_package" and "app_uid".
            intent.putExtra("app_package", acv.getPackageName());
            intent.putExtra("app_uid", acv.getApplicationInfo().uid);
        } else {
            //4.4
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                // On 4.4 the app's details page is opened instead, addressed by a package: URI.
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + acv.getPackageName()));
                //其他5.0以下版本
            } else {
                // Below 4.4 the app details page is also used, with the intent started in a new
                // task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", acv.getPackageName(), null);
                    intent.setData(uri);
                }
            }
        }
        // The intent is started for a result, so the caller's onActivityResult receives resCode
        // when the user comes back and can check the setting again.
        acv.startActivityForResult(intent, resCode);
    }


    public static void requestPermission(@NonNull Activity activity, @NonNull String rationale, final int requestCode,@NonNull String perm) {
        // Uses the default OK and cancel labels. The activity must implement
        // EasyPermissions.PermissionCallbacks, or an IllegalArgumentException is thrown, and the
        // outcome arrives through the activity's onRequestPermissionsResult.
        EasyPermissions.requestPermissions(activity, rationale, requestCode, perm);
    }


    public static void requestPermissions(Activity activity, @NonNull String rationale, final int requestCode,String... perm) {
        EasyPermissions.requestPermissions(activity, rationale, requestCode, perm);
    }


    //获取缺失权限的提示语，分开理由和标题
    public static String getPermissionRetionaleTitle(@NonNull Context context,String permission){
        // Null or empty input gives the generic request title. Both storage permissions give the
        // storage title, READ_PHONE_STATE gives the phone title, and anything else falls back to
        // the generic title.
        String title = "";
        if(TextUtils.isEmpty(permission)) {
            title = context.getString(R.string.dlg_title_request_permission);
        } else {
            if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permission)
                    || Manifest.permission.READ_EXTERNAL_STORAGE.equalsIgnoreCase(permission) ) {
                title = context.getString(R.string.dlg_title_request_storage);
            } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permission)
                    || Manifest.permission.READ_EXTERNAL_STORAGE.equalsIgnoreCase(permission)
                    || Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permission)
                    || Manifest.permission.READ_EXTERNAL_STORAGE.equalsIgnoreCase(permission)
                    || Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permission)
                    || Manifest.permission.READ_EXTERNAL_STORAGE.equalsIgnoreCase(permission)
                    || Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permission)
                    || Manifest.permission.READ_EXTERNAL_STORAGE.equalsIgnoreCase(permission) ) {
                title = context.getString(R.string.dlg_title_request_storage);
            }else if (Manifest.permission.READ_PHONE_STATE.equalsIgnoreCase(permission)) {
                title = context.getString(R.string.dlg_title_request_phone);
            } else {
                title = context.getString(R.string.dlg_title_request_permission);
            }
        }
        return title;

    }
    //获取缺失权限的提示语，分开理由和标题
    public static String getPermissionRetionale(@NonNull Context context,String permission){
        // Starts as a single space, so an unmatched permission fills the reason format with a
        // blank. Each matched group swaps in its own fixed label literal, and location uses a
        // string resource.
        String text = " ";
        if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permission)
                || Manifest.permission.READ_EXTERNAL_STORAGE.equalsIgnoreCase(permission)) {
            text = "\u5b58\u50a8";
        } else if(Manifest.permission.READ_SMS.equalsIgnoreCase(permission) ||
                Manifest.permission.SEND_SMS.equalsIgnoreCase(permission) ) {
            text = "\u77ed\u5f69\u4fe1";
        } else if(Manifest.permission.READ_CONTACTS.equalsIgnoreCase(permission) ||
                Manifest.permission.WRITE_CONTACTS.equalsIgnoreCase(permission)){
            text = "\u901a\u8baf\u5f55";
        } else if(Manifest.permission.READ_CALENDAR.equalsIgnoreCase(permission) ||
                Manifest.permission.WRITE_CALENDAR.equalsIgnoreCase(permission)){
            text = "\u65e5\u5386";
        } else if(Manifest.permission.CAMERA.equalsIgnoreCase(permission)){
            text = "\u6444\u50cf\u5934";
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permission)
                || Manifest.permission.READ_EXTERNAL_STORAGE.equalsIgnoreCase(permission) ) {
            return context.getString(R.string.dlg_title_request_storage);
        } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)
                || Manifest.permission.ACCESS_FINE_LOCATION.equalsIgnoreCase(permission)) {
            text = context.getString(R.string.dlg_title_request_location);
        }else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            text = "\u624b\u673a\u8bbe\u5907";
        }
        // The chosen label is placed into the dlg_content_request_reason format.
        text = context.getString(R.string.dlg_content_request_reason, text);
        return text;

    }


    public static String getPermissionTip(@NonNull Context context,String permission){
        // The label defaults to empty and the description to a general literal. Storage, SMS,
        // contacts and calendar replace both, while camera, location and phone state keep the
        // general description.
        String text = "";
        String desc = "\u4f7f\u7528\u548c\u5f69\u4e91\u529f\u80fd";
        if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permission)
                || Manifest.permission.READ_EXTERNAL_STORAGE.equalsIgnoreCase(permission)) {
            text = "\u5b58\u50a8";
            desc = "\u5b58\u50a8\u4e91\u76d8\u6587\u4ef6";
        } else if(Manifest.permission.READ_SMS.equalsIgnoreCase(permission) ||
                Manifest.permission.SEND_SMS.equalsIgnoreCase(permission) ) {
            text = "\u77ed\u5f69\u4fe1";
            desc = "\u4e00\u952e\u767b\u5f55\u53ca\u5907\u4efd\u624b\u673a\u77ed\u5f69\u4fe1";
        } else if(Manifest.permission.READ_CONTACTS.equalsIgnoreCase(permission) ||
                Manifest.permission.WRITE_CONTACTS.equalsIgnoreCase(permission)){
            text = "\u901a\u8baf\u5f55";
            desc = "\u5907\u4efd\u624b\u673a\u8054\u7cfb\u4eba\u53ca\u4e0e\u597d\u53cb\u5206\u4eab\u6587\u4ef6";
        } else if(Manifest.permission.READ_CALENDAR.equalsIgnoreCase(permission) ||
                Manifest.permission.WRITE_CALENDAR.equalsIgnoreCase(permission)){
            text = "\u65e5\u5386";
            desc = "\u540c\u6b65\u65e5\u5386\u4fe1\u606f";
        } else if(Manifest.permission.CAMERA.equalsIgnoreCase(permission)){
            text = "\u6444\u50cf\u5934";
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permission)
                || Manifest.permission.READ_EXTERNAL_STORAGE.equalsIgnoreCase(permission) ) {
            return context.getString(R.string.dlg_title_request_storage);
        } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)
                || Manifest.permission.ACCESS_FINE_LOCATION.equalsIgnoreCase(permission)) {
            text = context.getString(R.string.dlg_title_request_location);
        }else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            text = "\u624b\u673a\u8bbe\u5907";
        }
        // Both values fill the two-argument dlg_content_request_tip format, so an unknown
        // permission produces the tip with an empty label.
        text = context.getString(R.string.dlg_content_request_tip, text,desc);
        return text;

    }


}
