/*
 * Exposes two SQLite tables, syncstate and groupstate, through a content provider. The static
 * UriMatcher maps each incoming Uri to one of four codes: the whole table or a single row, for
 * either table. Every CRUD method switches on that code to pick the table and, for row codes, adds
 * an _id condition taken from the second path segment. onCreate builds one DatabaseHelper that all
 * calls then share. Writes notify observers of the Uri they touched, query registers its cursor on
 * the requested Uri so those notifications reach it, and applyBatch runs a list of operations
 * inside one transaction.
 */
package com.chinamobile.icloud.im.sync.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 该类主要实现了同步信息的sqlite的存储增删改查功能,(表syncstate）、群组同步(groupstate)
 */
public class SyncStateProvider extends ContentProvider {
	/**
	 * 创建的数据库名
	 */
	private static final String DATABASE_NAME = "note_pad.db";
	/**
	 * 数据库的版本号，如果修改表结构，版本号需要+1
	 */
	private static final int DATABASE_VERSION = 2;
	/**
	 * 匹配码：syncstate 表全部记录
	 */
	private static final int SYNCSTATES = 1;

	/**
	 * 匹配码：syncstate 表单条记录
	 */
	private static final int SYNCSTATE_ID = 2;

	/**
	 * 匹配码：groupstate 表全部记录
	 */
	private static final int GROUPSTATES = 3;

	/**
	 * 匹配码：groupstate 表单条记录
	 */
	private static final int GROUPSTATE_ID = 4;
	/**
	 * SQLiteQueryBuilder checks each requested column against this map, so a syncstate projection
	 * may only name these six columns; userid exists in the table but is absent here, and a null
	 * projection returns exactly these columns.
	 */
	private static HashMap<String, String> sSyncStatesProjectionMap;
	/**
	 * Same role for groupstate, whose projection is limited to the four columns of that table.
	 */
	private static HashMap<String, String> sGroupStatesprojectionMap;

	static {
		sSyncStatesProjectionMap = new HashMap<String, String>();
		sSyncStatesProjectionMap.put("_id", "_id");
		sSyncStatesProjectionMap.put("raw_contact_id", "raw_contact_id");
		sSyncStatesProjectionMap.put("server_id", "server_id");
		sSyncStatesProjectionMap.put("version", "version");
		sSyncStatesProjectionMap.put("dirty", "dirty");
		sSyncStatesProjectionMap.put("deleted", "deleted");

		sGroupStatesprojectionMap = new HashMap<String, String>();
		sGroupStatesprojectionMap.put("_id", "_id");
		sGroupStatesprojectionMap.put("version", "version");
		sGroupStatesprojectionMap.put("dirty", "dirty");
		sGroupStatesprojectionMap.put("deleted", "deleted");
	}

	/**
	 * Assigned in the static block at the end of the class, which has finished before any provider
	 * method can run.
	 */
	private static final UriMatcher sUriMatcher;

	/**
	 * 实现了SQLiteOpenHelper的类，主要实现了的onCreate和onUpgrade；这些接口方法进行数据库的创建和升级
	 *
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * 创建构造函数，参数为Context；调用父类的构造函数
		 *
		 * @param context
		 */
		DatabaseHelper(Context context) {
			// The version constant decides when onUpgrade runs; the null factory gives default
			// cursors.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * 数据库的创建函数
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d("ContactManager", "Create databases");
			// Only the _id columns carry constraints; the other columns are plain INTEGERs with no
			// defaults, so omitted values are stored as NULL.
			db.execSQL("CREATE TABLE syncstate (_id INTEGER PRIMARY KEY,"
					+ "raw_contact_id INTEGER,"
					+ "server_id INTEGER,"
					+ "version INTEGER,"
					+ "userid INTEGER,"
					+ "dirty INTEGER,"
					+ "deleted INTEGER" + ");");
			db.execSQL("CREATE TABLE groupstate (_id INTEGER PRIMARY KEY,"
					+ "version INTEGER,"
					+ "dirty INTEGER,"
					+ "deleted INTEGER" + ");");
		}

		/**
		 * 如果修改了表的结构，当升级版本号时，进行删除原来的表，重新创建，但是会丢失数据
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// Both tables are dropped before onCreate rebuilds them, so every existing row is lost
			// on a version increase.
			db.execSQL("DROP TABLE IF EXISTS syncstate");
			db.execSQL("DROP TABLE IF EXISTS groupstate");
			onCreate(db);
		}
	}

	/**
	 * Set in onCreate and shared by every query and write below.
	 */
	private DatabaseHelper mOpenHelper;

	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
					throws OperationApplicationException {
		// Each operation applies back through this provider's insert, update or delete, which open
		// the same helper's database, so they all join this transaction.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			int numOperations = operations.size();
			ContentProviderResult[] results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++) {
				// Passing results and i lets a later operation use back-references to ids returned
				// by earlier ones.
				results[i] = operations.get(i).apply(this, results, i);
			}
			// Skipped if any operation throws, so endTransaction then rolls back every change in
			// the batch.
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 该函数用来删除sqlite中表里的数据内容
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String finalWhere;
		int count;
		switch (sUriMatcher.match(uri)) {
		case SYNCSTATES:
			count = db.delete("syncstate", where,
					whereArgs);
			break;
		case SYNCSTATE_ID:
			finalWhere = "_id="
					+ uri.getPathSegments().get(1);
			// The caller's clause is parenthesised so an OR inside it cannot escape the id test:
			// "dirty=1" becomes "_id=42 AND (dirty=1)".
			if (where != null && where.length() != 0) {
				finalWhere = finalWhere + " AND (" + where + ')';
			}
			count = db.delete("syncstate", finalWhere,
					whereArgs);
			break;
		case GROUPSTATES:
			count = db.delete("groupstate", where,
					whereArgs);
			break;
		case GROUPSTATE_ID:
			finalWhere = "_id="
					+ uri.getPathSegments().get(1);
			if (where != null && where.length() != 0) {
				finalWhere = finalWhere + " AND (" + where + ')';
			}
			count = db.delete("groupstate", finalWhere,
					whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers are notified with the request Uri even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case SYNCSTATES:
			// dir types describe a whole table and item types a single row, for callers that
			// resolve the Uri's MIME type.
			return "vnd.android.cursor.dir/vnd.google.note";

		case SYNCSTATE_ID:
			return "vnd.android.cursor.item/vnd.google.note";

		case GROUPSTATES:
			return "vnd.android.cursor.dir/vnd.groupstate.note";

		case GROUPSTATE_ID:
			return "vnd.android.cursor.item/vnd.groupstate.note";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * 该函数用来向syncstate或groupstate表插入一条记录
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Only table Uris are accepted; a row Uri such as syncstate/5 is rejected.
		if (sUriMatcher.match(uri) != SYNCSTATES && sUriMatcher.match(uri) != GROUPSTATES) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		ContentValues values;
		if (initialValues != null) {
			// Work on a copy, or on an empty set when the caller passed null.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		String tableName;
		Uri contentUri;
		if(sUriMatcher.match(uri) == SYNCSTATES){
			tableName = "syncstate";
			contentUri = SyncStateContract.SyncState.CONTENT_URI;
		}else{
			tableName = "groupstate";
			contentUri = SyncStateContract.GroupState.CONTENT_URI;
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert(tableName, null,
				values);
		// db.insert returns -1 on failure, which falls through to the SQLException below.
		if (rowId > 0) {
			// The new row's Uri is the contract's CONTENT_URI plus the row id, for example
			// …/groupstate/7.
			Uri syncStateUri = ContentUris.withAppendedId(contentUri,
					rowId);
			getContext().getContentResolver().notifyChange(syncStateUri, null);
			return syncStateUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		// Constructing the helper does not open the file; it is created or upgraded on the first
		// get…Database call.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String orderBy;
		String tableName;
		switch (sUriMatcher.match(uri)) {
		case SYNCSTATES:
			tableName = "syncstate";
			qb.setTables(tableName);
			qb.setProjectionMap(sSyncStatesProjectionMap);
			break;
		case SYNCSTATE_ID:
			tableName = "syncstate";
			qb.setTables(tableName);
			qb.setProjectionMap(sSyncStatesProjectionMap);
			// SQLiteQueryBuilder ANDs this condition with the caller's selection.
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;
		case GROUPSTATES:
			tableName = "groupstate";
			qb.setTables(tableName);
			qb.setProjectionMap(sGroupStatesprojectionMap);
			break;
		case GROUPSTATE_ID:
			tableName = "groupstate";
			qb.setTables(tableName);
			qb.setProjectionMap(sGroupStatesprojectionMap);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		if (sortOrder == null || sortOrder.length() == 0) {
			// With no sort order given, rows come back newest _id first.
			orderBy = "_id DESC";
		} else {
			orderBy = sortOrder;
		}
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null,
				orderBy);
		// Lets this cursor receive the notifyChange calls made by delete, insert and update.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * 更新表的内容
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String finalWhere;
		String tableName;
		int count;

		switch (sUriMatcher.match(uri)) {
		case SYNCSTATES:
			tableName = "syncstate";
			count = db.update(tableName, values, where, whereArgs);
			break;
		case SYNCSTATE_ID:
			tableName = "syncstate";
			// Built the same way as in delete: "_id=42" plus " AND (where)" only when a non-empty
			// where is given.
			finalWhere = "_id="
					+ uri.getPathSegments().get(1)
					+ (where != null && where.length() != 0 ? " AND ("
							+ where + ')' : "");
			count = db.update(tableName, values, finalWhere, whereArgs);
			break;
		case GROUPSTATES:
			tableName = "groupstate";
			count = db.update(tableName, values, where, whereArgs);
			break;
		case GROUPSTATE_ID:
			tableName = "groupstate";
			finalWhere = "_id="
					+ uri.getPathSegments().get(1)
					+ (where != null && where.length() != 0 ? " AND ("
							+ where + ')' : "");
			count = db.update(tableName, values, finalWhere, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// As in delete, observers are notified even when count is zero.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	static {
		// "#" matches only a numeric segment, so syncstate/abc gives NO_MATCH, and the methods
		// above throw IllegalArgumentException for it.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI("com.chinamobile.icloud.im.caiyun.sync", "syncstate", SYNCSTATES);
		sUriMatcher.addURI("com.chinamobile.icloud.im.caiyun.sync", "syncstate/#",
				SYNCSTATE_ID);
		sUriMatcher.addURI("com.chinamobile.icloud.im.caiyun.sync", "groupstate", GROUPSTATES);
		sUriMatcher.addURI("com.chinamobile.icloud.im.caiyun.sync", "groupstate/#",
				GROUPSTATE_ID);
	}

}
