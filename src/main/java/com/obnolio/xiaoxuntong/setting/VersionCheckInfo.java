/*
 * Tracks, per device MAC address, how many times an update was cancelled and when the last cancel
 * happened, stored in version_info_table. load() chooses the address and reads the row; setters
 * change the fields; save() writes them back with replace.
 */
package com.obnolio.xiaoxuntong.setting;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;

import net.sqlcipher.database.SQLiteDatabase;

public class VersionCheckInfo {
	private static VersionCheckInfo instance = null;
	private SQLiteDatabase database = null;
	
	private String macAddress;
	private int cancelUpdateCount;
	private String lastCancelDate;
	
	private VersionCheckInfo() {
		database = MicroSchoolDatabase.getDatabase();
	}
	
	public static VersionCheckInfo getInstance() {
		if (instance == null) {
			instance = new VersionCheckInfo();
		}

		return instance;
	}
	
	public void setCancelUpdateCount(int cancelUpdateCount) {
		this.cancelUpdateCount = cancelUpdateCount;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	
	public void save() {
		// The row is keyed by mac_address_key, so save after load. Otherwise macAddress may still
		// be null, and the other fields may be unset.
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("mac_address_key", macAddress);
		mContentValues.put("cancel_update_count", cancelUpdateCount);
		mContentValues.put("last_cancel_date", lastCancelDate);
		database.replace("version_info_table", null, mContentValues);
	}

	public void setLastCancelDate(String lastCancelDate) {
		this.lastCancelDate = lastCancelDate;
	}
	
	public void load() {
		// Falls back from the field to the stored preference, then to the fixed "0000", so the
		// query always has a non-empty key.
		if (TextUtils.isEmpty(macAddress)) {
			macAddress = PreferenceUtil.getInstance().getPreMacAddress();
		}
		if (TextUtils.isEmpty(macAddress)) {
			macAddress = "0000";
		}
		
		AppLog.info("macAddress", "macAddress=" + macAddress);
		Cursor cursor = database.rawQuery(
				"select * from version_info_table where mac_address_key=?",
				new String[] { macAddress});
		if(cursor != null && cursor.getCount() > 0) {
			while(cursor.moveToNext()) {
				// Columns 1 and 2 hold the count and date. If several rows match, the last wins.
				cancelUpdateCount = cursor.getInt(1);
				lastCancelDate = cursor.getString(2);
			}
		} else {// 从来没有点击stop
			// A missing row resets the count to zero and the date to a fixed early placeholder.
			cancelUpdateCount = 0;
			lastCancelDate = "1900-01-01";
		} 
		
		if (cursor == null){ 
			return;
		}
		cursor.close();
	}
	
	public int getCancelUpdateCount() {
		return cancelUpdateCount;
	}
	public String getLastCancelDate() {
		return lastCancelDate;
	}
	
}
