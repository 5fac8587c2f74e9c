/*
 * Shares one lazily built SQLite helper across all table classes and names the database file after
 * the signed-in account, so each account gets its own file. Subclasses get readable or writable
 * handles through the static getters, which build the helper on first use. clearDatabaseHelper
 * closes the helper so that the next access builds a new one for the account current at that
 * moment.
 */
package com.chinamobile.mcloud.sdk.backup.wechat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;

/**
 * 这个类是sql数据操作类的基类
 */
public abstract class BaseTable {
    private static final String TAG = BaseTable.class.getSimpleName();
    /**
     * volatile so that the unlocked first null check in checkDbHelper sees a fully built helper
     * published by another thread.
     */
    private static volatile DatabaseHelper sDatabaseHelper;
    /**
     * Set only when a helper is built, so it is null before first use and keeps the old name after
     * clearDatabaseHelper until the next rebuild.
     */
    private static String db_name;

    private static void checkDbHelper(Context context) {
        if (sDatabaseHelper == null) {
            synchronized (BaseTable.class) {
                if (sDatabaseHelper == null) {
                    // The account is read only here, so a change of account reaches the database
                    // only after clearDatabaseHelper forces this branch to run again.
                    db_name = CloudSdkAccountManager.getUserInfo().getAccount() + "_auto_sync.db";
                    sDatabaseHelper = new DatabaseHelper(context, db_name);
                }
            }
        }
    }

    /**
     * Synchronized on BaseTable.class, the same lock checkDbHelper takes, so a clear cannot
     * interleave with a helper being built.
     */
    public static synchronized void clearDatabaseHelper() {
        if (sDatabaseHelper != null) {
            sDatabaseHelper.close();
        }
        sDatabaseHelper = null;
    }

    protected static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public static String getDbName() {
        return db_name;
    }

    public static synchronized SQLiteDatabase getReadableDatabase(Context context) {
        checkDbHelper(context);
        return sDatabaseHelper.getReadableDatabase();
    }

    public static synchronized SQLiteDatabase getWritableDatabase(Context context) {
        checkDbHelper(context);
        return sDatabaseHelper.getWritableDatabase();
    }

    /**
     * 打印查询到的一条记录
     *
     * @param tag
     * @param cursor
     */
    protected static void printCursor(String tag, Cursor cursor) {
        int count = cursor.getColumnCount();
        StringBuilder builder = new StringBuilder(1024);
        for (int i = 0; i < count; i++) {
            builder.append(cursor.getColumnName(i)).append('=').append(cursor.getString(i)).append(' ');
        }

    }

    protected static Cursor queryAll(Context context, String table) {
        SQLiteDatabase db = getReadableDatabase(context);
        return db.query(table, null, null, null, null, null, null);
    }

    public static int update(Context context, String tableName, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase(context);
        return db.update(tableName, values, where, whereArgs);
    }
}
