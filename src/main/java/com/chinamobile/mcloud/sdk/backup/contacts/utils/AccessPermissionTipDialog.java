package com.chinamobile.mcloud.sdk.backup.contacts.utils;

import android.app.AlertDialog;
import android.content.Context;

/** Explains why a permission is asked for; its button hands on to the request. */
public class AccessPermissionTipDialog extends AlertDialog {
    private ConfirmListener confirmListener;

    public interface ConfirmListener {
        void confirm(boolean isChecked);
    }

    public AccessPermissionTipDialog(Context context) {
        super(context);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> {
            if (confirmListener != null) {
                confirmListener.confirm(false);
            }
        });
    }

    public AccessPermissionTipDialog setContentText(String text) {
        setMessage(text);
        return this;
    }

    public AccessPermissionTipDialog setConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
        return this;
    }
}
