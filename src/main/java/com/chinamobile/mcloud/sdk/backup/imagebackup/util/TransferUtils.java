package com.chinamobile.mcloud.sdk.backup.imagebackup.util;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;
import com.chinamobile.mcloud.sdk.base.util.FileUtil;
import com.huawei.mcs.cloud.file.content.ContentInfo2;
import com.huawei.mcs.cloud.trans.base.constant.TransConstant.Quality;

import java.util.List;

/** Transfer settings of the photo backup. */
public class TransferUtils {

    /** The stored image quality (ConfigUtil.getImageQuality, an index of Quality); def when none is stored. */
    public static Quality convertInt2Quality(Context context) {
        int quality = ConfigUtil.getImageQuality(context);
        return quality >= 0 && quality < Quality.values().length ? Quality.values()[quality] : Quality.def;
    }

    /** A cloud photo as the restore takes it: content id, name, size and digest. */
    public static FileBase convertContentInfo2Base(ContentInfo2 content) {
        FileBase base = new FileBase();
        base.setId(content.contentID);
        base.setName(content.contentName);
        base.setSize(content.contentSize);
        base.setDigest(content.digest);
        base.setBigThumbnailUrl(content.bigthumbnailURL);
        return base;
    }

    /** Whether the device's storage has room for all the files. */
    public static boolean canDownloadFiles(List<FileBase> files) {
        long size = 0;
        for (FileBase file : files) {
            size += file.getSize();
        }
        return size < FileUtil.getAvailableExternalMemorySize();
    }
}
