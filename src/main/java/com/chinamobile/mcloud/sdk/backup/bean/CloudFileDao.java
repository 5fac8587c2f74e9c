package com.chinamobile.mcloud.sdk.backup.bean;

import android.content.ContentValues;
import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.db.DBStoreHelper;

/** The cloud files and folders the phone knows of, one table in the subscriber's store database. */
public class CloudFileDao {
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS cloudFile (fileID Text PRIMARY KEY,"
            + " parentCatalogID Text, name Text, idPath Text, size INTEGER, updateTime INTEGER)";
    private static CloudFileDao dao;
    private final DBStoreHelper dbHelper;
    private final String msisdn;

    private CloudFileDao(Context context, String msisdn) {
        this.msisdn = msisdn;
        this.dbHelper = DBStoreHelper.getInstance(context.getApplicationContext(), msisdn);
    }

    public static synchronized CloudFileDao getInstance(Context context, String msisdn) {
        if (dao == null || !msisdn.equals(dao.msisdn)) {
            dao = new CloudFileDao(context, msisdn);
        }
        return dao;
    }

    /** Saves the entry, replacing an earlier one of the same id. */
    public synchronized void saveCloudFileInfo(CloudFileInfoModel file) {
        ContentValues values = new ContentValues();
        values.put("fileID", file.getFileID());
        values.put("parentCatalogID", file.getParentCatalogID());
        values.put("name", file.getName());
        values.put("idPath", file.getIdPath());
        values.put("size", file.getSize());
        values.put("updateTime", file.getUpdateTime());
        dbHelper.getWritableDatabase().replace("cloudFile", null, values);
    }
}
