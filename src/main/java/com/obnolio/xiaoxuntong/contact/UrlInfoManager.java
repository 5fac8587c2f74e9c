/*
 * Keeps one shared UrlInfo in step with the tab_url_info_table table. The single manager is
 * created on the first getInstance call and loads the stored row at once. Callers then edit the
 * object returned by getUrlInfo and call saveUrlInfo to write it back.
 */
package com.obnolio.xiaoxuntong.contact;

import android.content.ContentValues;
import android.database.Cursor;

import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;

import net.sqlcipher.database.SQLiteDatabase;

public class UrlInfoManager {
	private static UrlInfoManager instance;
	private SQLiteDatabase database = null;
	private UrlInfo urlInfo = null;

	private UrlInfoManager() {
		urlInfo = new UrlInfo();
		database = MicroSchoolDatabase.getDatabase();
		loadUrlInfo();
	}

	public static UrlInfoManager getInstance() {
		if (instance == null) {
			instance = new UrlInfoManager();
		}

		return instance;
	}
	
	public UrlInfo getUrlInfo(){
		return urlInfo;
	}

	/**
	 * Reads only the first row, by column position 0 to 4, as the id and four URLs; an empty table
	 * leaves the current values untouched. It returns the same shared object.
	 */
	public UrlInfo loadUrlInfo() {
		String SQL = "select * from tab_url_info_table";
		Cursor cursor = database.rawQuery(SQL, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				urlInfo.setId(cursor.getInt(0));
				urlInfo.setUrl1(cursor.getString(1));
				urlInfo.setUrl2(cursor.getString(2));
				urlInfo.setUrl3(cursor.getString(3));
				urlInfo.setUrl4(cursor.getString(4));
			}
			cursor.close();
		}
		return urlInfo;
	}

	public void saveUrlInfo() {
		ContentValues values = new ContentValues();
		values.put("row_id", 0);
		values.put("url_1", urlInfo.getUrl1());
		values.put("url_2", urlInfo.getUrl2());
		values.put("url_3", urlInfo.getUrl3());
		values.put("url_4", urlInfo.getUrl4());

		// Always writes row_id 0 and ignores the id read on load; replace removes any row that
		// clashes on a unique key and then inserts this one.
		database.replace("tab_url_info_table", null, values);
	}

}
