/*
 * Singleton store for rows in table phone_info, sharing the DatabaseHelper.class lock with
 * MessageStore so their locked methods run one at a time. insert and queryAll each open a handle,
 * map rows through toValues or readPhoneInfo, and close it in finally. The four string columns
 * pass through DbValueCodec both ways; flag is stored as an int.
 */
package com.cmcc.aoe.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PhoneInfoStore {
	private static PhoneInfoStore instance = null;
	private DatabaseHelper dbHelper;
	private static Context context;
	private PhoneInfoStore(Context context) {
		dbHelper = DatabaseHelper.getInstance(context.getApplicationContext());
	}
	
	public static PhoneInfoStore getInstance(Context context) {
		// The static context is replaced with the latest application context on every call, while
		// dbHelper is set only when the first instance is built.
		PhoneInfoStore.context = context.getApplicationContext();
		if (instance == null) {
			synchronized (PhoneInfoStore.class) {
				if (instance == null) {
					instance = new PhoneInfoStore(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * insert phone info into table phone_info
	 */
	public synchronized long insert(PhoneInfo info) {
		synchronized (DatabaseHelper.class) {
			long rowId = 0L;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				// Returns the new row id, -1 if insert reports a failure, or 0 after a caught
				// exception, whose trace is printed.
				rowId = db.insert("phone_info", null, toValues(info));
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				closeDatabase(db);
			}
			return rowId;
		}
	}
	
	public ContentValues toValues(PhoneInfo info) {
		ContentValues values = new ContentValues();
		// Each string is encoded; a field whose encoding throws is stored as given.
		DbValueCodec.putEncrypted(values, "appid", info.getAppId());
		DbValueCodec.putEncrypted(values, "openid", info.getOpenId());
		DbValueCodec.putEncrypted(values, "pkg_name", info.getPkgName());
		DbValueCodec.putEncrypted(values, "token", info.getToken());
		values.put("flag", info.getFlag());
		return values;
	}
	
	public PhoneInfo readPhoneInfo(Cursor cursor) {
		if (cursor == null)
			return null;
		PhoneInfo info = new PhoneInfo();
		info.setAppId(DbValueCodec.decrypt(cursor.getString(cursor.getColumnIndex("appid"))));
		info.setOpenId(DbValueCodec.decrypt(cursor.getString(cursor.getColumnIndex("openid"))));
		info.setPkgName(DbValueCodec.decrypt(cursor.getString(cursor.getColumnIndex("pkg_name"))));
		info.setToken(DbValueCodec.decrypt(cursor.getString(cursor.getColumnIndex("token"))));
		info.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
		return info;
	}
	
	/**
	 * query all phone info
	 */
	public synchronized List<PhoneInfo> queryAll() {
		synchronized (DatabaseHelper.class) {
			List<PhoneInfo> results = new ArrayList<PhoneInfo>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = dbHelper.getReadableDatabase();
				// Null columns selects every column, which readPhoneInfo needs; rows read before
				// an error are kept in the result.
				cursor = db.query("phone_info", null,
						null, null, null, null, null);
				while(cursor.moveToNext()) {
					results.add(readPhoneInfo(cursor));
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				closeQuietly(db, cursor);
			}
			return results;
		}
	}
	

	/**
	 * closeDatabase
	 * @param db
	 */
	public void closeDatabase(SQLiteDatabase db) {
		try {
			if (db != null && db.isOpen()) {
				db.close();
			}
		} catch (Exception exe) {

		}
	}

	/**
	 * close cursor and database
	 * @param db
	 * @param cursor
	 */
	public void closeQuietly(SQLiteDatabase db, Cursor cursor) {
		// Same close order as in MessageStore: cursor first, then the database in finally.
		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}
	}

}
