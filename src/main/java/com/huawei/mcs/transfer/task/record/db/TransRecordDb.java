/*
 * Reads, updates and deletes rows of the transfer-record table by TransID through UserDbUtils.
 * Both writing methods are synchronized on the class while queryByTransId is not. Failures are
 * logged and swallowed, never thrown.
 */
package com.huawei.mcs.transfer.task.record.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.huawei.mcs.base.database.UserDbUtils;
import com.huawei.mcs.cloud.trans.base.database.entity.TransRecord;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

public class TransRecordDb {

	/**
	 * Returns -1 only for a null transID and 1 otherwise, even when the update throws or matches
	 * no row, so the result does not show whether a row changed.
	 */
	public static synchronized int updateContentId(Context context, String transID, String contentID) {
		if (transID == null) {
			return -1;
		}
		try {
			ContentValues cv = new ContentValues();
			cv.put("ContentID", contentID);
			UserDbUtils.updateRows(context, "HiCloudSdkTransListCust", cv, "TransID =?", new String[] { transID });
		} catch (Exception e) {
			LogUtil2.error("HiCloudSdkTransListCustDb", "deleteByTransID,  Exception.", e);
		}
		return 1;
	}

	/**
	 * Expects the cursor to be on a row already; the Reserver2 column fills eventId.
	 * getColumnIndex gives -1 for a missing column, which makes the getter fail.
	 */
	private static TransRecord fromCursor(Cursor cursor) {
		TransRecord result = new TransRecord();
		result.transID = cursor.getString(cursor.getColumnIndex("TransID"));
		result.batchID = cursor.getString(cursor.getColumnIndex("BatchID"));
		result.type = cursor.getInt(cursor.getColumnIndex("Type"));
		result.contentId = cursor.getString(cursor.getColumnIndex("ContentID"));
		result.contentName = cursor.getString(cursor.getColumnIndex("ContentName"));
		result.contentType = cursor.getString(cursor.getColumnIndex("ContentType"));
		result.mode = cursor.getInt(cursor.getColumnIndex("Mode"));
		result.space = cursor.getString(cursor.getColumnIndex("Space"));
		result.autoFlag = cursor.getInt(cursor.getColumnIndex("autoFlag"));
		result.extInfo = cursor.getString(cursor.getColumnIndex("extInfo"));
		result.eventId = cursor.getString(cursor.getColumnIndex("Reserver2"));
		return result;
	}

	/**
	 * Same contract as updateContentId: -1 for null, and 1 whether a row was deleted or an error
	 * was logged. An empty id is passed through here, unlike in queryByTransId.
	 */
	public static synchronized int deleteByTransId(Context context, String transID) {
		if (transID == null) {
			return -1;
		} else {
			try {
				UserDbUtils.deleteRows(context, "HiCloudSdkTransListCust", "TransID =?", new String[] { transID });
			} catch (Exception e) {
				LogUtil2.error("HiCloudSdkTransListCustDb", "deleteByTransID,  Exception.", e);
			}
			return 1;
		}
	}

	public static TransRecord queryByTransId(Context context, String transID) {
		if (StringUtils.isEmpty(transID)) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = UserDbUtils.query(context, "HiCloudSdkTransListCust", null, "transID =?",
					new String[] { transID }, null, null, null);
			TransRecord result;
			// Only the first matching row becomes a record. An empty or null id, no match or any
			// query error returns null, and the cursor is closed on every path.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				result = fromCursor(cursor);
			} else {
				result = null;
			}
			return result;
		} catch (Exception e) {
			LogUtil2.error("HiCloudSdkTransListCustDb", "queryByTransID, query Exception.", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
