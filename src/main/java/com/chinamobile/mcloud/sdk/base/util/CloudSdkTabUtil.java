package com.chinamobile.mcloud.sdk.base.util;

import android.content.Context;

public class CloudSdkTabUtil {
    public static Object createIndicatorLevel2(Context a0) { return null; }
    public static Object createTitleLevel2(Context a0, Object a1, Object a2) { return null; }
}
