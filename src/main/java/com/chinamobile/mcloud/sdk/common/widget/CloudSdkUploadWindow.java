package com.chinamobile.mcloud.sdk.common.widget;

import android.view.View;

public class CloudSdkUploadWindow {
    public String onDismissListener;
    public boolean showing;
    public boolean isShowing() { return showing; }
    public void dismiss() {}
    public void setOnDismissListener(String onDismissListener) { this.onDismissListener = onDismissListener; }
    public void showAtLocation(View a0, Object a1, int a2, int a3) {}
}
