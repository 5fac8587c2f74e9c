package com.chinamobile.mcloud.sdk.base.data;

import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsTypeChangeInfo;

public class ZoomActivityData {
    public static CloudSdkZoomImageInfo bean;
    public static String groupID;
    public static McsTypeChangeInfo info;
    public static String photoID;
    public static int position;
    public static boolean showBottom;
    public static int zoomType;
    public static void clearData() {}
}
