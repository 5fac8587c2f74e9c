package com.chinamobile.mcloud.sdk.base.data;

import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsTypeChangeInfo;

public class ZoomActivityData {
    public static CloudSdkZoomImageInfo bean;
    public static String groupID;
    public static McsTypeChangeInfo info;
    public static String photoID;
    public static int position;
    public static boolean showBottom;
    public static int zoomType = 1; // the personal cloud's; share groups set 2, family albums 3
    /** Forgets what the last gallery showed. */
    public static void clearData() {
        bean = null;
        groupID = null;
        info = null;
        photoID = null;
        position = 0;
        showBottom = false;
        zoomType = 1;
    }
}
