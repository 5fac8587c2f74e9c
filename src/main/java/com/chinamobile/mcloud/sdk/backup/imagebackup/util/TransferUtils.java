package com.chinamobile.mcloud.sdk.backup.imagebackup.util;

import android.content.Context;

import com.huawei.mcs.cloud.trans.base.constant.TransConstant.Quality;

/** Transfer settings of the photo backup. */
public class TransferUtils {

    /** The stored image quality (ConfigUtil.getImageQuality, an index of Quality); def when none is stored. */
    public static Quality convertInt2Quality(Context context) {
        int quality = ConfigUtil.getImageQuality(context);
        return quality >= 0 && quality < Quality.values().length ? Quality.values()[quality] : Quality.def;
    }
}
