package com.chinamobile.mcloud.sdk.common.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Center-cropped image loads. */
public class CloudSdkGlideUtils {
    public static void loadCropImagesNoAnimate(Context context, String url, ImageView view) {
        Glide.with(context).load(url).centerCrop().dontAnimate().into(view);
    }

    public static void loadCropImages(Context context, String url, ImageView view, int placeholder) {
        Glide.with(context).load(url).centerCrop().placeholder(placeholder).error(placeholder).into(view);
    }
}
