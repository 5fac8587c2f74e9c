package com.chinamobile.mcloud.sdk.common.util;
import android.widget.ImageView;

import android.content.Context;

public class CloudSdkGlideUtils {
    public static void loadCropImagesNoAnimate(Context a0, Object a1, Object a2) {}
    public static void loadCropImages(Context a0, String a1, ImageView a2, Object a3) {}
}
