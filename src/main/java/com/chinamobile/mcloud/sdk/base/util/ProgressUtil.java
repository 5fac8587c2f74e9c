package com.chinamobile.mcloud.sdk.base.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chinamobile.mcloud.sdk.base.widget.CloudSdkProgressDialog;

/** One loading dialog over the SDK's top screen, shown and dismissed from any thread. */
public class ProgressUtil {
    private static final ProgressUtil INSTANCE = new ProgressUtil();
    private final Handler main = new Handler(Looper.getMainLooper());
    private CloudSdkProgressDialog dialog;

    public static ProgressUtil getInstance() {
        return INSTANCE;
    }

    public void showProgress() {
        main.post(() -> {
            Activity top = ActivityCollector.getInstance().getTopActivity();
            if (top == null || (dialog != null && dialog.isShowing())) return;
            dialog = new CloudSdkProgressDialog(top);
            dialog.show();
        });
    }

    public void dismissProgress() {
        main.post(() -> {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            dialog = null;
        });
    }
}
