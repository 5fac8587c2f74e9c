/*
 * Opens and versions the auto-sync database at schema version 7. A new database gets the syncdir,
 * synctask and local_file tables in their current form, and syncdir is seeded with default
 * records. An existing older database is upgraded by calling the method upgradeVersionN for each
 * version N above the stored one, found by reflection. The constructor opens the database for
 * writing at once, so creation or upgrade runs while the helper is being built.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Raising this needs a matching upgradeVersionN method. Going from 3 to 7 runs methods 4, 5, 6
	 * and 7, while a missing method such as upgradeVersion2 is only logged.
	 */
	private static final int DB_VERSION = 7; // 数据库版本号

	private static final String TAG = "DatabaseHelper";

	private static final String UPGRADE_METHOD_NAME = "upgradeVersion";

	/**
	 * Kept so that seeding and record updates can reach SyncDirTable during creation and upgrade.
	 */
	private Context mContext;

	/***
	 * 创建数据库,获取可读写数据库
	 * @param context
	 * @param db_name
	 */
	public DatabaseHelper(Context context, String db_name) {
		super(context, db_name, null, DB_VERSION);
		this.mContext = context;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Opening for writing here triggers onCreate or onUpgrade on the calling thread.
			// Write-ahead logging is turned on only from API 11.
			this.getWritableDatabase().enableWriteAheadLogging();
		}
	}

	/* (非 Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Already includes startTime and the newer local_file columns, so upgrade methods never
		// run on a fresh database.
		db.execSQL("create table syncdir(_id INTEGER primary key autoincrement,catalogID text,catalogName text,local text,syncToken long,enabled integer,startTime long)");
		// Seeds the default directory records right after syncdir exists and before the other
		// tables are created.
		SyncDirTable.insertDefaultRecords(db, mContext);
		db.execSQL("create table synctask(_id INTEGER primary key autoincrement,taskID text,taskType integer,filePath text,digest text,createTime integer)");
		db.execSQL("create table local_file(_id INTEGER primary key autoincrement,rootCatalogId text,path text,lastModifyTime integer,fileState integer default 0,fileStatus integer default 0,fileType integer default 0,digest text,shotDate text)");
	}

	/* (非 Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.i(TAG, "---> db onUpgrade oldVersion=" + oldVersion + ",newVersion=" + newVersion);
		Class<?>[] parameterTypes = { SQLiteDatabase.class };
		Method method;
		for (int i = oldVersion + 1; i <= newVersion; i++) {
			Logger.i(TAG, "---> upgradeVersion=" + i);
			try {
				String mn = UPGRADE_METHOD_NAME + i;
				// Looks on the runtime class, so a subclass must declare its own upgradeVersionN
				// for it to be found.
				method = this.getClass().getDeclaredMethod(mn, parameterTypes);
				Logger.i(TAG, "execute method=" + method.getName());
				method.invoke(this, db);
			} catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
				Logger.e(TAG, "数据库升级时发生异常!", e);
			}
		}
		Logger.i(TAG, "---> upgrade finish!");
	}

	/***
	 * 升级方法,需匹配DB_VERSION,例如DB_VERSION是1,则升级方法是upgradeVersion2
	 * @param db
	 */
	protected void upgradeVersion4(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		// Runs for databases older than version 4, which lack the startTime column.
		sb.append("alter table ").append("syncdir").append(" add column ").append("startTime").append(" long");
		Logger.i(TAG, "---> exeSQL:" + sb.toString());
		db.execSQL(sb.toString());
	}

	protected void upgradeVersion5(SQLiteDatabase db) {
		SyncDirTable.updateOldRecord(db, mContext);
	}

	protected void upgradeVersion6(SQLiteDatabase db) {
		// 修改表结构,增加文件类型、文件状态、拍摄日期
		StringBuilder sb = new StringBuilder();
		// These three columns are added without the default 0 that onCreate gives them.
		sb.append("alter table ").append("local_file").append(" add column ").append("fileType").append(" integer");
		Logger.i(TAG, "---> exeSQL:" + sb.toString());
		db.execSQL(sb.toString());

		StringBuilder fileStatus = new StringBuilder();
		fileStatus.append("alter table ").append("local_file").append(" add column ").append("fileStatus").append(" integer");
		Logger.i(TAG, "---> exeSQL:" + fileStatus.toString());
		db.execSQL(fileStatus.toString());
		

		StringBuilder shotDate = new StringBuilder();
		shotDate.append("alter table ").append("local_file").append(" add column ").append("shotDate").append(" text");
		Logger.i(TAG, "---> exeSQL:" + shotDate.toString());
		db.execSQL(shotDate.toString());
	}
	
	protected void upgradeVersion7(SQLiteDatabase db) {
		// Runs only when moving from a version below 7.
		SyncDirTable.updateCameraPath(db);
	}
}
