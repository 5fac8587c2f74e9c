/*
 * Links a confirmation dialog's two buttons to the permission flow. Cancel reports every requested
 * permission as denied through the stored callbacks, without asking the system. Submit starts the
 * real system request, which checks the caller again.
 */
package com.chinamobile.mcloud.sdk.backup.contacts.utils;

import com.chinamobile.mcloud.sdk.backup.contacts.view.ConfirmDialog;

import java.util.Arrays;

final class PermissionRequestCallback implements ConfirmDialog.DialogCallback {
    final Object object;
    final String[] permissions;
    final int requestCode;
    final EasyPermissions.PermissionCallbacks callbacks;

    PermissionRequestCallback(Object object, String[] perms, final int requestCode,
                            final EasyPermissions.PermissionCallbacks callbacks) {
        this.object = object;
        this.permissions = perms;
        this.requestCode = requestCode;
        this.callbacks = callbacks;
    }

    @Override
    public void cancel() {
        callbacks.onPermissionsDenied(requestCode, Arrays.asList(permissions));
    }

    @Override
    public void submit() {
        EasyPermissions.executePermissionsRequest(object, permissions, requestCode);
    }
}
