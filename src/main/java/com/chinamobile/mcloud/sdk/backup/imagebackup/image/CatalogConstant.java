package com.chinamobile.mcloud.sdk.backup.imagebackup.image;

import android.os.Environment;

import java.io.File;

/** The album catalogs the backup syncs and the device folders they are taken from. */
public class CatalogConstant {
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    /** The usual camera folder. */
    public static final String LOCAL_PATH_CAMERA = ROOT + File.separator + "DCIM" + File.separator + "Camera";
    /** The picture folder itself, for phones that write straight into it. */
    public static final String LOCAL_PATH_CAMERA_ONLY_DCIM = ROOT + File.separator + "DCIM";
    /** The camera folder named "相机" (camera) that some phones use. */
    public static final String LOCAL_PATH_XIANGJI = ROOT + File.separator + "相机";
    /** The camera folder of the HTC U-3w. */
    public static final String LOCAL_PATH_CAMERA_FOP_HTC_U3W = ROOT + File.separator + "DCIM" + File.separator + "100MEDIA";

    /** The catalog id of each name getCatalogName shows. */
    public static final java.util.Map<String, String> SERVER_CATALOG_NAME_CATALOG_ID = new java.util.HashMap<>();

    static {
        for (String id : new String[]{"00019700101000000043", "00019700101000000044", "00019700101000000049"}) {
            SERVER_CATALOG_NAME_CATALOG_ID.put(getCatalogName(id), id);
        }
    }

    /** The name shown for a catalog of the sync table: photos, videos, calendar. */
    public static String getCatalogName(String catalogId) {
        if ("00019700101000000043".equals(catalogId)) {
            return "相册";
        } else if ("00019700101000000044".equals(catalogId)) {
            return "视频";
        } else if ("00019700101000000049".equals(catalogId)) {
            return "日历";
        }
        return "";
    }
}
