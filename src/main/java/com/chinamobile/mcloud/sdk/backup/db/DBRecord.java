/*
 * Static helpers that read and write rows of the "record" table through DBRecordUtil, converting
 * between cursor rows or ContentValues and BaseRecord objects. record_status separates unsent rows
 * (0) from sent rows (1), and insertRecord always writes 0. Each query orders by record_id and
 * closes its cursor in finally. On any exception a list method returns what it has collected so
 * far and the count method returns zero.
 */
package com.chinamobile.mcloud.sdk.backup.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.chinamobile.mcloud.sdk.backup.bean.BaseRecord;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public final class DBRecord {
	/**
	 * Private constructor: the class only holds static helpers.
	 */
	private DBRecord() {
	}

	// 从游标读取一条记录,失败返回null
	private static BaseRecord createBase(Cursor cursor) {
		// getColumnIndexOrThrow throws if a column is missing, and Long.parseLong throws on
		// non-numeric time text. Either case makes the whole row null rather than a partly filled
		// record.
		try {
			BaseRecord record = new BaseRecord();
			record.setId(cursor.getInt(cursor
					.getColumnIndexOrThrow("record_id")));
			record.setClientVer(cursor.getString(cursor
					.getColumnIndexOrThrow("client_ver")));
			record.setDevModel(cursor.getString(cursor
					.getColumnIndexOrThrow("dev_model")));
			record.setDevType(cursor.getString(cursor
					.getColumnIndexOrThrow("dev_type")));
			record.setDuration(cursor.getString(cursor
					.getColumnIndexOrThrow("duration")));
			record.setKey(cursor.getString(cursor
					.getColumnIndexOrThrow("key")));
			record.setNetType(cursor.getString(cursor
					.getColumnIndexOrThrow("net_type")));
			String opstart = cursor
					.getString(cursor
							.getColumnIndexOrThrow("oprstart_time"));
			// Start and end times come back from the cursor as strings and are parsed to long. A
			// null or empty value leaves the record's default time untouched.
			if (opstart != null && opstart.length() > 0) {
				record.setOprStartTime(Long.parseLong(opstart));
			}
			record.setOs(cursor.getString(cursor
					.getColumnIndexOrThrow("os")));
			record.setOther(cursor.getString(cursor
					.getColumnIndexOrThrow("other")));
			record.setOwner(cursor.getString(cursor
					.getColumnIndexOrThrow("owner")));
			record.setResult(cursor.getString(cursor
					.getColumnIndexOrThrow("result")));

			record.setCount(cursor.getInt(cursor
					.getColumnIndexOrThrow("op_count")));
			record.setFileName(cursor.getString(cursor
					.getColumnIndexOrThrow("file_name")));
			record.setBodySize(cursor.getInt(cursor
					.getColumnIndexOrThrow("body_size")));
			record.setContentType(cursor.getString(cursor
					.getColumnIndexOrThrow("contentType")));
			record.setCaid(cursor.getString(cursor
					.getColumnIndexOrThrow("catalogId")));// 文件夹Id
			record.setCoid(cursor.getString(cursor
					.getColumnIndexOrThrow("contentId")));// 文件Id
			String opend = cursor
					.getString(cursor
							.getColumnIndexOrThrow("time"));
			if (opend != null && opend.length() > 0) {
				record.setOprEndTime(Long.parseLong(opend));
			}
			return record;
		} catch (Exception e) {
			LogUtil.d("DBRecord", "createBase Exception occur");
			return null;
		}
	}

	// 创建写入数据库的数据
	private static ContentValues createContentValues(BaseRecord record) {
		// A null record gives null values, which makes insertRecord return false without touching
		// the database.
		if (record == null)
			return null;

		try {
			ContentValues values = new ContentValues();
			values.put("key", record.getKey());
			values.put("oprstart_time",
					record.getOprStartTime());
			values.put("time", record.getOprEndTime());
			values.put("owner", record.getOwner());
			values.put("result", record.getResult());
			values.put("dev_type", record.getDevType());
			values.put("client_ver", record.getClientVer());
			values.put("duration", record.getDuration());
			values.put("net_type", record.getNetType());
			// Every new row starts as unsent (status 0), which is what the unsent count and
			// getToSendRecords select.
			values.put("record_status", 0);
			values.put("op_count", record.getCount());
			values.put("os", record.getOs());
			values.put("dev_model", record.getDevModel());
			// Optional fields are left out of the insert when null, or when empty for the id and
			// type strings.
			if (record.getFileName() != null) {
				values.put("file_name",
						record.getFileName());
			}
			// A negative body size counts as unset and is not written; zero is written.
			if (record.getBodySize() >= 0) {// 流量
				values.put("body_size",
						record.getBodySize());
			}
			if (record.getOther() != null) {
				values.put("other", record.getOther());
			}
			String coid = record.getCoid();
			if (coid != null && coid.length() > 0) {
				values.put("contentId", coid);
			}
			String caid = record.getCaid();
			if (caid != null && caid.length() > 0) {
				values.put("catalogId", caid);
			}
			String contentType = record.getContentType();
			if (contentType != null && contentType.length() > 0) {
				values.put("contentType", contentType);
			}
			return values;
		} catch (Exception e) {
			LogUtil.d("DBRecord", "createContentValues Exception occur");
			return null;
		}

	}

	/**
	 * Reads every row whatever its status, skips rows that fail to read, and returns the records
	 * as formatted by BaseRecord.format.
	 */
	public static String[] getAllRecord(Context context) {
		String sql = "select * from record order by record_id";
		List<BaseRecord> toSendRecords = new ArrayList<BaseRecord>();
		Cursor cursor = null;
		try {
			cursor = DBRecordUtil.query(context, sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					BaseRecord record = createBase(cursor);
					if (record != null)
						toSendRecords.add(record);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return BaseRecord.format(toSendRecords);
	}

	/**
	 * Returns true only when DBRecordUtil.insert gives a row id other than -1.
	 */
	public static boolean insertRecord(Context context, BaseRecord record) {
		ContentValues values = createContentValues(record);
		if (values == null)
			return false;

		boolean res = false;
		long rowId = DBRecordUtil.insert(context, "record", values);
		if (rowId != -1) {
			res = true;
		}
		values.clear();
		return res;
	}

	public static int getUnSendRecordCount(Context context) {
		return getRecordCountByType(context, 0);
	}

	public static int getRecordCountByType(Context context, int type) {
		// The type is appended as an integer; callers pass 0 for unsent and 1 for sent.
		String sql = "select count(*) from record where record_status=" + type;
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = DBRecordUtil.query(context, sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				// count(*) returns one row, so only column 0 of the first row is read; without a
				// row the count stays 0.
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	public static int getSendedRecordCount(Context context) {
		return getRecordCountByType(context, 1);
	}

	/**
	 * Loads only the record_id of sent rows, oldest first. A positive num caps the result, e.g.
	 * num 50 gives at most the 50 lowest ids; zero or a negative num returns all of them.
	 */
	public static List<BaseRecord> getSendedRecords(Context context, int num) {
		String sql = "select record_id from record where record_status=1 order by record_id";
		if (num > 0) {
			sql = "select record_id from record where record_status=1 order by record_id asc limit " + num;

		}
		List<BaseRecord> toSendRecords = new ArrayList<BaseRecord>();
		Cursor cursor = null;
		try {
			cursor = DBRecordUtil.query(context, sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					BaseRecord record = null;
					try {
						record = new BaseRecord();
						record.setId(cursor.getInt(cursor.getColumnIndexOrThrow("record_id")));
					} catch (Exception e) {
						LogUtil.d("DBRecord", "createBase Exception occur");
						record = null;
					}
					if (record != null)
						toSendRecords.add(record);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return toSendRecords;
	}

	public static List<BaseRecord> getToSendRecords(Context context) {
		// Returns every unsent row with all columns. Unlike getAllRecord, a row that fails to read
		// is added as a null entry, so the list has one element per row.
		String sql = "select * from record where record_status=0 order by record_id asc";

		List<BaseRecord> toSendRecords = new ArrayList<BaseRecord>();
		Cursor cursor = null;
		try {
			cursor = DBRecordUtil.query(context, sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					BaseRecord record = createBase(cursor);
					toSendRecords.add(record);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return toSendRecords;
	}

	public static List<BaseRecord> getToSendRecords(Context context, int limit) {
		// SQLite treats a negative LIMIT as no limit, and a limit of 0 returns no rows. As above,
		// rows that fail to read are added as null.
		String sql = "select * from record where record_status=0 order by record_id asc limit " + limit;

		List<BaseRecord> toSendRecords = new ArrayList<BaseRecord>();
		Cursor cursor = null;
		try {
			cursor = DBRecordUtil.query(context, sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					BaseRecord record = createBase(cursor);
					toSendRecords.add(record);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return toSendRecords;
	}
}
