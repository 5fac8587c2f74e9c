/*
 * Keeps records of downloaded files in a fastdownload table and looks them up by digest. Every
 * method creates the shared FastDownloadDB on first use and reuses it afterwards, so the context
 * given to the very first call is the one it keeps. The reading helpers run their SQL through
 * query and close each cursor themselves.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.chinamobile.mcloud.sdk.backup.bean.FastDownloadDB;

import java.util.ArrayList;
import java.util.List;

public final class FastDownloadUtil {
    /**
     * Created lazily by the first insert, query or update; context arguments passed on later calls
     * are ignored.
     */
    private static FastDownloadDB helper;

    private FastDownloadUtil() {

    }

    public static List<String> getDigestList(Context context) {
        List<String> digests = new ArrayList<String>();
        Cursor cursor = FastDownloadUtil.query(context, "select * from fastdownload", null);
        if(null != cursor) {
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty list is returned, as it is for a null cursor.
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                digests.add(cursor.getString(cursor.getColumnIndex("digest")));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return digests;
    }

    public static long insert(Context context, String table, ContentValues contentValues) {
        if (null == helper) {
            helper = new FastDownloadDB(context);
        }
        return helper.getWritableDatabase().insert(table, null, contentValues);
    }

    public static Cursor query(Context context, String sql, String[] selectionArgs) {
        if (null == helper) {
            helper = new FastDownloadDB(context);
        }
        return helper.getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    public static String queryDigestAndPath(Context context, String digest) {
        Cursor cursor = FastDownloadUtil.query(context, "select * from fastdownload where digest=?", new String[] {digest});
        String localPath = null;
        if(null != cursor) {
            // Only the first matching row is used, and with no match the result stays null. For
            // localpath "/sdcard/dl" and filename "a.jpg" the result is "/sdcard/dl/a.jpg".
            if(cursor.moveToFirst()) {
                localPath = cursor.getString(cursor.getColumnIndex("localpath")) + "/" + cursor.getString(cursor.getColumnIndex("filename"));
            }
            cursor.close();
        }
        return localPath;
    }

    public static int update(Context context, String table, ContentValues contentValues, String whereClause,
            String[] whereArgs) {
        if (null == helper) {
            helper = new FastDownloadDB(context);
        }
        return helper.getWritableDatabase().update(table, contentValues, whereClause, whereArgs);
    }

}
