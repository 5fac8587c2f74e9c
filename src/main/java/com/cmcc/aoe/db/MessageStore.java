/*
 * Singleton store for message rows in table aoi_msg, reached through the shared DatabaseHelper.
 * Each database method locks both this instance and DatabaseHelper.class, so it runs one at a time
 * with PhoneInfoStore calls that take the same class lock; each opens its own handle and closes it
 * in finally. toValues and readMessage map a message to and from columns, passing appid through
 * DbValueCodec. Failures are swallowed and show up as 0, an empty list or no change.
 */
package com.cmcc.aoe.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cmcc.aoe.util.AoeLogger;

import java.util.ArrayList;
import java.util.List;

public class MessageStore {

	private DatabaseHelper dbHelper;
	private static MessageStore instance = null;
	
	/**
	 * Row cap checked by isFull; reaching it makes the next insert clear the table first.
	 */
	private final int maxRecords = 3000;
	
	private MessageStore(Context context) {
		dbHelper = DatabaseHelper.getInstance(context.getApplicationContext());
	}
	
	/**
	 * Double-checked creation; once the instance exists, the context passed on later calls is
	 * ignored.
	 */
	public static MessageStore getInstance(Context context) {
		if (instance == null) {
			synchronized (MessageStore.class) {
				if (instance == null) {
					instance = new MessageStore(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * insert aoi message data to table aoi_msg
	 */
	public synchronized long insertMessage(AoiMessage message) {
		synchronized (DatabaseHelper.class) {
			long rowId = 0L;
			SQLiteDatabase db = null;
			try {
				// isFull runs count, which opens and closes its own handle under the same
				// reentrant locks before this method opens one. Example: at 3000 rows the table is
				// emptied and the new row inserted, leaving 1 row; at 2999 it is a plain insert,
				// giving 3000.
				if (isFull()) {
					AoeLogger.writeLog("AoiDataMsgDao info-->", "Table AoiDataMsg has more " +
								  maxRecords + " records.");
					//delete all data
					db = dbHelper.getWritableDatabase();
					try {
						// Delete and insert share one transaction; if either throws,
						// setTransactionSuccessful is not reached, so ending the transaction rolls
						// back and the method returns 0 with the old rows kept.
						db.beginTransaction();
						db.delete("aoi_msg", null, null);
						rowId = db.insert("aoi_msg", null, toValues(message));
						db.setTransactionSuccessful();
					} catch (Exception ex) {
						try { db.endTransaction(); } catch (Exception e3) { }
						return 0L;
					}
					try {
						db.endTransaction();
					} catch (Exception e2) {
						
					}
				} else {
					db = dbHelper.getWritableDatabase();
					rowId = db.insert("aoi_msg", null, toValues(message));
				}
			} catch (Exception ex) {
			} finally {
				closeDatabase(db);
			}
			// Returns the new row id, -1 if insert reports a failure, or 0 when an exception cut
			// the insert short.
			return rowId;
		}
	}
	
	
	/**
	 * Only appid is encoded; the other fields are stored as given, so queries on them use plain
	 * values.
	 */
	public ContentValues toValues(AoiMessage message) {
		ContentValues values = new ContentValues();
		DbValueCodec.putEncrypted(values, "appid", message.getAppId());
		values.put("type", message.getType());
		values.put("cont",  message.getContent());
		values.put("msgid", message.getMsgId());
		values.put("taskid", message.getTaskId());
		values.put("msg_seq", message.getMsgSeq());
		values.put("push_type", message.getPushType());
		values.put("push_property", message.getPushProperty());
		return values;
	}
	
	public AoiMessage readMessage(Cursor cursor) {
		if (cursor == null)
			return null;
		AoiMessage message = new AoiMessage();
		// appid is decoded to mirror toValues, and cont is read as a blob. Each column must be in
		// the cursor, since a missing one gives index -1.
		message.setAppId(DbValueCodec.decrypt(cursor.getString(cursor.getColumnIndex("appid"))));
		message.setType(cursor.getString(cursor.getColumnIndex("type")));
		message.setContent(cursor.getBlob(cursor.getColumnIndex("cont")));
		message.setMsgId(cursor.getString(cursor.getColumnIndex("msgid")));
		message.setTaskId(cursor.getString(cursor.getColumnIndex("taskid")));
		message.setMsgSeq(cursor.getString(cursor.getColumnIndex("msg_seq")));
		message.setPushType(cursor.getString(cursor.getColumnIndex("push_type")));
		message.setPushProperty(cursor.getString(cursor.getColumnIndex("push_property")));
		return message;
	}
	
	/**
	 * 查询消息
	 */
	public synchronized List<AoiMessage> queryByAppId(String appId) {
		synchronized (DatabaseHelper.class) {
			List<AoiMessage> results = new ArrayList<AoiMessage>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
	        try {
	        	String[] columns = new String[] {
	        			"_id",
	        			"appid",
	        			"type",
	        			"cont",
	        			"msgid",
	        			"taskid",
	        			"msg_seq",
	        			"push_type",
	        			"push_property"
	        	};
	        	// The id is encoded the same way toValues stores it, so the comparison is made
	        	// against the stored form of appid.
	        	String[] selectionArgs = new String[] { DbValueCodec.encrypt(appId) };
	        	
	        	db = dbHelper.getReadableDatabase();
				cursor = db.query("aoi_msg", columns,
						"appid=?", selectionArgs, null, null, null);
				// Rows read before an exception are still returned; a failed query gives an empty
				// list.
				while(cursor.moveToNext()) {
		        	results.add(readMessage(cursor));
		        }
	        } catch(Exception e) {
	        } finally {
	        	closeQuietly(db, cursor);
	        }
	        return results;
		}
	}

	/**
	 * 获取消息总数
	 */
	public synchronized long count() {
		synchronized (DatabaseHelper.class) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			long count = 0L;
			try {
				String sql = "select count(*) from aoi_msg";
				
				db = dbHelper.getReadableDatabase();
				cursor = db.rawQuery(sql, null);
				
				// count(*) yields one row; any failure leaves the result at 0, which makes isFull
				// report false.
				cursor.moveToFirst(); 
				count = cursor.getLong(0);
			} catch (Exception e) {
				
			} finally {
				closeQuietly(db, cursor);
			}
			return count;
		}
	}
	
	/**
	 * are there at least {@link #maxRecords} records in table aoi_msg?
	 */
	public synchronized boolean isFull() {
		return count() >= maxRecords ? true : false;
	}
	
	/**
	 * 删除AppId所有消息
	 * 
	 * @param appId
	 */
	public synchronized int deleteByAppId(String appId) {
		synchronized (DatabaseHelper.class) {
			SQLiteDatabase db = null;
			try {
				String whereClause = "appid=?";
				// Encoded like the stored appid; returns the number of rows removed, or 0 on
				// failure.
				String[] whereArgs = new String[] { DbValueCodec.encrypt(appId) };
		        
		        db = dbHelper.getWritableDatabase();
		        return db.delete("aoi_msg", whereClause, whereArgs);
			} catch (Exception e) {
				return 0;
			} finally {
				closeDatabase(db);
			}
		}
	}
	
	/**
	 * 删除AppId和消息类型的消息
	 */
	public synchronized int deleteByAppAndType(String appid, String type) {
		synchronized (DatabaseHelper.class) {
			int nRet = 0;
			SQLiteDatabase db = null;
			try {
				String whereClause = "appid=? and type=?";
				// Only appid is encoded; type is matched in the plain form toValues stores.
				String[] whereArgs = new String[] { DbValueCodec.encrypt(appid), type };
		        
		        db = dbHelper.getWritableDatabase();
		        nRet = db.delete("aoi_msg", whereClause, whereArgs);
			} catch (Exception e) {
			} finally {
				closeDatabase(db);
			}
			return nRet;
		}
	}

	/**
	 * 删除MsgId的消息
	 */
	public synchronized int deleteByMsgId(String msgId) {
		synchronized (DatabaseHelper.class) {
			int nRet = 0;
			SQLiteDatabase db = null;
			try {
				String whereClause = "msgid=?";
				// msgid is stored unencoded, so the raw id is matched directly.
				String[] whereArgs = new String[] { msgId };
		        
		        db = dbHelper.getWritableDatabase();
		        nRet = db.delete("aoi_msg", whereClause, whereArgs);
			} catch (Exception e) {
			} finally {
				closeDatabase(db);
			}
			return nRet;
		}
	}

	/**
	 * 删除所有消息
	 */
	public synchronized void deleteAll() {
		synchronized (DatabaseHelper.class) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				// An empty where clause adds no WHERE, so every row in aoi_msg is removed.
				db.delete("aoi_msg", "", null);
			} catch (Exception e) {
			} finally {
				closeDatabase(db);
			}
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
		// The database is closed in finally, so it is released even if closing the cursor throws.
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
