package com.chinamobile.mcloud.sdk.base.util;

import android.os.Environment;

/** The primary shared storage, where the SDK keeps its files. */
public class SDCardUtils {
    public static final String SDCARD = Environment.getExternalStorageDirectory().getPath();

    public static String getSdcardforStore() {
        return SDCARD;
    }
}
