package com.chinamobile.mcloud.sdk.backup.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One subscriber's store database ("STORE_DB" plus msisdn: new contents and upload marks), shared by the DAOs that call
 * getInstance with that msisdn; asking for another msisdn closes the current one.
 */
public class DBStoreHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "STORE_DB";
    private static DBStoreHelper dbHelper;
    private final String msisdn;

    private DBStoreHelper(Context context, String msisdn) {
        super(context, DB_NAME + msisdn, null, DB_VERSION);
        this.msisdn = msisdn;
    }

    public static synchronized DBStoreHelper getInstance(Context context, String msisdn) {
        if (dbHelper == null || !msisdn.equals(dbHelper.msisdn)) {
            if (dbHelper != null) {
                dbHelper.close();
            }
            dbHelper = new DBStoreHelper(context, msisdn);
        }
        return dbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS newContents (contentID Text PRIMARY KEY,parentCatalogID Text)");
        db.execSQL(com.chinamobile.mcloud.sdk.backup.bean.UploadMarkDao.CREATE_TABLE);
        db.execSQL(com.chinamobile.mcloud.sdk.backup.bean.GroupShareUploadMarkDao.CREATE_TABLE);
        db.execSQL(com.chinamobile.mcloud.sdk.backup.bean.CloudFileDao.CREATE_TABLE);
        db.execSQL(ShareFileDao.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
