package com.chinamobile.mcloud.sdk.common.util;
import android.graphics.Bitmap;


public class CloudSdkZxingUtil {
    public static Bitmap createLogoQRCodeBitmap(String a0, int a1, int a2, String a3, String a4, String a5, Object a6, Object a7, Object a8, float a9) { return null; }
}
