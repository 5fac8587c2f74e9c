/*
 * Gives table classes static access to one shared SQLite database. The DatabaseHelper is created
 * lazily on the first readable or writable request and is named after the current phone number.
 * clearDatabaseHelper closes and drops the helper, so the next request builds a new one with the
 * phone number current at that time. Subclasses read through queryAll, close cursors with
 * closeCursor and log rows with printCursor.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.mcloud.sdk.backup.imagebackup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;

/**
 * 表基类
 * 
 */
public class BaseTable {
	private static String db_name;

	private static DatabaseHelper sDatabaseHelper = null;

	private static final String TAG = "BaseTable";

	/**
	 * 创建数据库
	 * 
	 * @param context
	 */
	private static void checkDbHelper(Context context) {
		// Checked again inside the lock, so two threads arriving together build only one helper.
		if (sDatabaseHelper == null) {
			synchronized (BaseTable.class) {
				if (sDatabaseHelper == null) {
					// The name is fixed when the helper is built: phone number "P" gives
					// "P_auto_sync.db".
					db_name = ConfigUtil.getPhoneNumber() + "_auto_sync.db";
					sDatabaseHelper = new DatabaseHelper(context, db_name);
				}
			}
		}
	}

	/***
	 * 释放数据库
	 */	
	public static synchronized void clearDatabaseHelper() {
		if (sDatabaseHelper != null) {
			sDatabaseHelper.close();
		}
		// Cleared even if it was already null, so the next access always rebuilds.
		sDatabaseHelper = null;
	}

	protected static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}
	
	/**
	 * Null until the first database access, and it keeps the old name after clearDatabaseHelper.
	 */
	public static String getDbName(){
		return db_name;
	}

	/***
	 * 获取可读数据库对象
	 * @param context
	 * @return
	 */	
	public static synchronized SQLiteDatabase getReadableDatabase(Context context) {
		checkDbHelper(context);
		return sDatabaseHelper.getReadableDatabase();
	}

	/***
	 * 获取可读写数据库对象
	 * @param context
	 * @return
	 */	
	public static synchronized SQLiteDatabase getWritableDatabase(Context context) {
		checkDbHelper(context);
		return sDatabaseHelper.getWritableDatabase();
	}

	/***
	 * 打印
	 */
	protected static void printCursor(String title, Cursor cursor) {
		// Reads the cursor's current row, so the caller must already have moved it onto a row.
		int columnCount = cursor.getColumnCount();
		StringBuilder s = new StringBuilder(1024);
		for (int i = 0; i < columnCount; i++) {
			s.append(cursor.getColumnName(i));
			s.append('=');
			s.append(cursor.getString(i));
			s.append(' ');
		}
		Logger.i(TAG, title + s.toString());
	}

	/***
	 * 查询所有
	 * @param context
	 * @param tableName
	 * @return
	 */
	protected static Cursor queryAll(Context context, String tableName) {
		// The caller owns the returned cursor and must close it, for example with closeCursor.
		Cursor cursor = getReadableDatabase(context).query(tableName, null, null, null, null, null, null);
		return cursor;
	}
	
	
	public static int update(Context context, String sql, ContentValues values, String where, String[] whereValues){
		SQLiteDatabase db = getWritableDatabase(context);
		
		// The first argument is passed as the table name, and the result is the number of rows
		// changed.
		return db.update(sql, values, where, whereValues);
	}
}
