package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** The upload choices (pictures, videos, music, files, new folder) as a full-width popup over the list. */
public class CloudSdkUploadWindow extends PopupWindow {
    public CloudSdkUploadWindow(Context context, View contentView) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
