package com.chinamobile.mcloud.sdk.common.util;
import android.graphics.Bitmap;


public class CloudSdkViewUtil {
    public static Bitmap getBitmapFromView(ConstraintLayout a0) { return null; }
}
