package com.chinamobile.mcloud.sdk.common.util;

import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudContent;

public class CloudSdkFileModuleUtil {
    public static McsContentInfo convertCloudContent(CloudContent a0) { return null; }
    public static void setFileName(Object a0, CloudSdkMiddleMultilineTextView a1, Object a2, McsContentInfo a3) {}
    public static Object getNoSuffixName(Object a0, Object a1) { return null; }
    public static String getSuffixName(String a0, Object a1) { return null; }
}
