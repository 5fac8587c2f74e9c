package com.chinamobile.mcloud.sdk.backup.db;

import android.content.ContentValues;
import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.bean.CloudFileInfoModel;

/** The files and folders of shared catalogs the phone knows of, by the catalog they were listed under. */
public class ShareFileDao {
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS shareFile (fileID Text, parentCatalogID Text,"
            + " name Text, idPath Text, size INTEGER, updateTime INTEGER, PRIMARY KEY (fileID, parentCatalogID))";
    private static ShareFileDao dao;
    private final DBStoreHelper dbHelper;
    private final String msisdn;

    private ShareFileDao(Context context, String msisdn) {
        this.msisdn = msisdn;
        this.dbHelper = DBStoreHelper.getInstance(context.getApplicationContext(), msisdn);
    }

    public static synchronized ShareFileDao getInstance(Context context, String msisdn) {
        if (dao == null || !msisdn.equals(dao.msisdn)) {
            dao = new ShareFileDao(context, msisdn);
        }
        return dao;
    }

    /** Saves the entry under the catalog it was listed in, replacing an earlier one. */
    public synchronized void saveCloudFileInfo(CloudFileInfoModel file, String parentCatalogId) {
        ContentValues values = new ContentValues();
        values.put("fileID", file.getFileID());
        values.put("parentCatalogID", parentCatalogId);
        values.put("name", file.getName());
        values.put("idPath", file.getIdPath());
        values.put("size", file.getSize());
        values.put("updateTime", file.getUpdateTime());
        dbHelper.getWritableDatabase().replace("shareFile", null, values);
    }
}
