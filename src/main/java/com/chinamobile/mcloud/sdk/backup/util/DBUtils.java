package com.chinamobile.mcloud.sdk.backup.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.mcloud.sdk.backup.db.DBOpenHelper;

/**
 * 数据库工具类
 */
public final class DBUtils
{
    /** db helper */
    private static DBOpenHelper helper;

    /**
     * 私有构造方法
     */
    private DBUtils()
    {

    }

    /**
     * @param context context
     * @param table table
     * @param whereClause whereClause
     * @param whereArgs whereArgs
     * @return int
     */
    public static int delete(Context context, String table, String whereClause, String[] whereArgs) {
        // Built once on first use and shared by every method, so later context arguments are
        // ignored. An Activity is swapped for its application context so the static helper does
        // not keep the Activity alive.
        if (helper == null) {
            Context ctx = context;
            if (context instanceof Activity) {
                ctx = context.getApplicationContext();
            }
            helper = new DBOpenHelper(ctx);
        }
        // Returns the number of rows removed; a null whereClause removes every row of the table.
        return helper.getWritableDatabase().delete(table,
                whereClause,
                whereArgs);
    }
    /**
     * @param context context
     * @param sql     sql
     */
    public static void execSQL(Context context, String sql) {
        // Same lazy helper setup as delete. The statement runs as given, with no arguments bound
        // and no result returned.
        if (helper == null) {
            Context ctx = context;
            if (context instanceof Activity) {
                ctx = context.getApplicationContext();
            }
            helper = new DBOpenHelper(ctx);
        }
        helper.getWritableDatabase().execSQL(sql);
    }
    /**
     * 获取可写数据库，失败时返回只读数据库
     * @return SQLiteDatabase
     */
    public static SQLiteDatabase getSQLiteDatabase() {
        // This method never builds the helper, so one of the other methods must have run first.
        // Any failure to open for writing falls back to a read-only handle.
        try {
            return helper.getWritableDatabase();
        }catch (Exception e) {
           return helper.getReadableDatabase();
        }

    }

    /**
     * @param context       context
     * @param table         table
     * @param contentValues contentValues
     * @return long
     */
    public static long insert(Context context, String table, ContentValues contentValues) {
        if (helper == null) {
            Context ctx = context;
            if (context instanceof Activity) {
                ctx = context.getApplicationContext();
            }
            helper = new DBOpenHelper(ctx);
        }
        // Returns the new row id, or -1 when the insert fails.
        return helper.getWritableDatabase().insert(table, null, contentValues);
    }

    /**
     * @param context       context
     * @param sql           sql
     * @param selectionArgs selectionArgs
     * @return Cursor
     */
    public static Cursor query(Context context, String sql, String[] selectionArgs) {
        if (helper == null) {
            Context ctx = context;
            if (context instanceof Activity) {
                ctx = context.getApplicationContext();
            }
            helper = new DBOpenHelper(ctx);
        }
        // The caller owns the returned cursor and must close it.
        return helper.getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    /**
     * @param context       context
     * @param table         table
     * @param columns       columns
     * @param selection     selection
     * @param selectionArgs selectionArgs
     * @param groupBy       groupBy
     * @param having        having
     * @param orderBy       orderBy
     * @return Cursor
     */
    public static Cursor query(Context context,
                               String table,
                               String[] columns,
                               String selection,
                               String[] selectionArgs,
                               String groupBy,
                               String having,
                               String orderBy) {
        if (helper == null) {
            Context ctx = context;
            if (context instanceof Activity) {
                ctx = context.getApplicationContext();
            }
            helper = new DBOpenHelper(ctx);
        }
        // Reads through the readable handle; the caller must close the returned cursor.
        return helper.getReadableDatabase().query(table,
                columns,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy);
    }

    /**
     * @param context       context
     * @param table         table
     * @param contentValues contentValues
     * @param whereClause   whereClause
     * @param whereArgs     whereArgs
     * @return int
     */
    public static int update(Context context,
                             String table,
                             ContentValues contentValues,
                             String whereClause,
                             String[] whereArgs) {
        if (helper == null) {
            Context ctx = context;
            if (context instanceof Activity) {
                ctx = context.getApplicationContext();
            }
            helper = new DBOpenHelper(ctx);
        }
        // Returns the number of rows changed.
        return helper.getWritableDatabase().update(table,
                contentValues,
                whereClause,
                whereArgs);
    }
}
