package com.chinamobile.mcloud.sdk.base.record.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The behaviour record database: one table "record" (record_id, record_status 0 unsent / 1 sent, record_json). */
public class CloudSdkDBRecordUtil {
    private static SQLiteOpenHelper helper;

    static synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "cloud_sdk_record.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE record (record_id INTEGER PRIMARY KEY AUTOINCREMENT, record_status INTEGER DEFAULT 0, record_json TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public static int update(Context context, String table, ContentValues values, String where, String[] args) {
        return db(context).update(table, values, where, args);
    }

    public static int delete(Context context, String table, String where, String[] args) {
        return db(context).delete(table, where, args);
    }
}
