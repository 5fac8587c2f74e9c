package com.chinamobile.mcloud.sdk.backup.contacts;

import android.content.Context;

import com.chinamobile.icloud.im.permission.PermissionManage;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.PermissionHelper;

/**
 * The contacts backup's device registration. It needs the phone-state permission; when that is
 * missing the checker given is told so, to ask for it.
 */
public class PushService {
    private static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE"};

    public static void deviceRegister(Context context) {
        deviceRegister(context, null);
    }

    public static void deviceRegister(Context context, PermissionManage.ICheckPermission checker) {
        if (checker != null && !PermissionHelper.checkPermissions(context, PERMISSIONS)) {
            try {
                checker.result(PERMISSIONS.clone());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
