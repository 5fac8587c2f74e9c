package com.chinamobile.mcloud.sdk.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.util.NumberUtil;

import java.io.File;

import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudContent;

/** File-name helpers of the rename dialogs: the name is edited without its suffix, which is put back after. */
public class CloudSdkFileModuleUtil {
    /** "report.txt" with suffix "txt" gives "report"; a name without that suffix is returned as it is. */
    public static String getNoSuffixName(String name, String suffix) {
        if (name == null || TextUtils.isEmpty(suffix) || !name.endsWith("." + suffix)) return name;
        return name.substring(0, name.length() - suffix.length() - 1);
    }

    /** A family-cloud content as the file lists hold it. */
    public static McsContentInfo convertCloudContent(CloudContent c) {
        McsContentInfo info = new McsContentInfo();
        info.contentID = c.contentID;
        info.contentName = c.contentName;
        info.contentSize = c.contentSize;
        info.contentSuffix = c.contentSuffix;
        info.contentType = c.contentType;
        info.thumbnailURL = c.thumbnailURL;
        info.bigthumbnailURL = c.bigthumbnailURL;
        info.presentURL = c.presentURL;
        info.presentHURL = c.presentHURL;
        info.parentCatalogId = c.parentCatalogID;
        info.updateTime = c.lastUpdateTime;
        info.uploadTime = c.createTime;
        return info;
    }

    /** Shows the name and readable size of a cloud file, or of a local file, through the given format. */
    public static void setFileName(Context context, TextView view, int resId, McsContentInfo content) {
        view.setText(CloudSdkStringUtil.safeStringFormat(context, resId, content.contentName, NumberUtil.readableFileSize(content.contentSize)));
    }

    public static void setFileName(Context context, TextView view, int resId, File file) {
        view.setText(CloudSdkStringUtil.safeStringFormat(context, resId, file.getName(), NumberUtil.readableFileSize(String.valueOf(file.length()))));
    }

    /** "report" with suffix "txt" gives "report.txt"; without a suffix the name stays. */
    public static String getSuffixName(String name, String suffix) {
        if (TextUtils.isEmpty(suffix) || name == null || name.endsWith("." + suffix)) return name;
        return name + "." + suffix;
    }
}
