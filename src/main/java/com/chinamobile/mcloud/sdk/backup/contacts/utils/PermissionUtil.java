/*
 * Direct permission checks against the system, plus a one-time explanation dialog whose shown
 * state is saved in shared preferences under a caller-supplied key.
 */
package com.chinamobile.mcloud.sdk.backup.contacts.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    public static boolean checkPermissions(Context context, String[] permissionsNeed) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // An empty array returns true. Unlike PermissionHelper.checkPermissions, no contacts query
        // is made here.
        for (String permission : permissionsNeed) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static List<String> getDeniedPermissions(Activity activity, String[] permissions) {
        List<String> result = new ArrayList<>();
        for (String permission : permissions) {
            // check whether the necessary permission granted?
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                result.add(permission);
            }
        }
        return result;
    }

    public static boolean verifyPermissions(int[] grantResults) {
        // Any single non-granted entry fails the whole result; an empty array passes.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否需要解释
     */
    public static void parsePermissionExplainDialog(@NonNull Context context, @NonNull String keyName, @NonNull String text, @NonNull AccessPermissionTipDialog.ConfirmListener l) {
        //只提示一次
        boolean isTip = SharePreferencesUtil.getBoolean(keyName, true);
        // The key defaults to true, so the dialog appears only on the first call for a key. The
        // flag is cleared before showing, so later calls go straight to confirm(false), even if
        // the dialog was dismissed.
        if (isTip) {
            SharePreferencesUtil.putBoolean(keyName, false);
            new AccessPermissionTipDialog(context).setContentText(text).setConfirmListener(l).show();
        } else {
            if (l != null) {
                l.confirm(false);
            }
        }
    }

}
