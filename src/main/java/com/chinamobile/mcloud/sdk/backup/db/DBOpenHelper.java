/*
 * Opens the SQLite file "ccloud.db" at schema version 12 with write-ahead logging, creates its
 * tables on first open and rebuilds them on upgrade. onCreate builds the sync log, SMS failure,
 * SMS upload, calendar snapshot (through SnapshotCalDB) and transfer-finished tables. onUpgrade
 * drops and recreates tables by comparing the stored version with fixed thresholds, so each
 * rebuilt table loses its rows. reset removes the calendar sync token and last sync time
 * preferences, and onUpgrade calls it when it rebuilds the snapshot table.
 */
package com.chinamobile.mcloud.sdk.backup.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;

import java.util.Map;

public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String TAG_LOG = "DBOpenHelper";
	/**
	 * reset matches these suffixes anywhere in a preference key, so any key that contains one of
	 * them is removed.
	 */
	private static final String KEY_SYNC_TOKEN = ".calendar_sync_token";
	private static final String KEY_LAST_SYNC_TIME = ".calendar_last_sync_time";
	/**
	 * Kept so onUpgrade, which receives only the database, can pass a Context to reset.
	 */
	private Context mContext;
	 
    @SuppressLint("NewApi") 
	public DBOpenHelper(Context context) {
        // Opening the writable database inside the constructor runs onCreate or onUpgrade right
        // away, based on the version stored in the file compared with 12.
        this(context, "ccloud.db", null, 12);
        // enableWriteAheadLogging exists from API 11, hence the version check and the NewApi
        // suppression.
        if (Build.VERSION.SDK_INT >= 11) {  
            getWritableDatabase().enableWriteAheadLogging();
        }  
    }
    @SuppressLint("NewApi") 
    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
        // mContext is assigned before the database is opened here, so an upgrade triggered by this
        // call already has a Context for reset.
        if (Build.VERSION.SDK_INT >= 11) {  
            getWritableDatabase().enableWriteAheadLogging();
        }  
    }
    
    private void createSyncLogTable(SQLiteDatabase db){
        // Only log_type and status are integers; the operation, traffic and date are stored as
        // text.
        db.execSQL("create table syncLog(_id INTEGER primary key autoincrement,"
                + "operate text,"
                + "traffic text,"
                + "date text,"
                + "log_type integer,"
                + "status integer)");
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the file has no schema yet; existing files go through onUpgrade
        // instead.
        createSyncLogTable(db);
        createSMSBackupFail(db);
        createSMSUpload(db);
        SnapshotCalDB.create(db);
        createTransFinish(db);
    }
    private void createTransFinish(SQLiteDatabase db) {
		//创建表
		StringBuffer sbCreateTable = new StringBuffer();
		// Every data column here, including size and time, is declared as text, so callers store
		// and read these values as strings.
		sbCreateTable.append("create table ").append("db_transfer_finished").append(" (")
				.append("finish_id").append(" integer primary key autoincrement, ")
				.append("finish_task_id").append(" text,")
				.append("finish_contentId").append(" text,")
				.append("finish_name").append(" text,")
				.append("finish_type").append(" text,")
				.append("finish_user").append(" text,")
				.append("finish_thumb_url").append(" text,")
				.append("finish_down_url").append(" text,")
				.append("finish_thumb_path").append(" text,")
				.append("finish_loc_path").append(" text,")
				.append("finish_size").append(" text,")
				.append("transfer_finish_file_group_path").append(" text,")
				.append("transfer_finish_file_group_id").append(" text,")
				.append("transfer_finish_file_group_batchid").append(" text,")
				.append("finish_time").append(" text,")
				.append("finish_file_type").append(" text,")
				.append("finish_parentid").append(" text").append(")");
		Logger.d(TAG_LOG, "create transfer finished table sql ："+sbCreateTable.toString());
		db.execSQL(sbCreateTable.toString());
	}

    private void createSMSBackupFail(SQLiteDatabase db){
		StringBuffer sbCreateTable = new StringBuffer();
		// One row per failed SMS backup item; type and operation type are integer codes.
		sbCreateTable.append("create table ").append("db_sms_fail").append(" (")
				.append("id").append(" integer primary key autoincrement, ")
				.append("sms_id").append(" text, ")
				.append("sms_type").append(" integer, ")
				.append("sms_op_type").append(" integer, ")
				.append("sms_description").append(" text, ")
				.append("sms_phone").append(" text)");
		Logger.d(TAG_LOG, "sql to create db db_sms_fail is :" + sbCreateTable.toString());
	    db.execSQL(sbCreateTable.toString());
    }
    
    private void createSMSUpload(SQLiteDatabase db){
    	StringBuffer sb = new StringBuffer();
    	// Columns follow the fields of an SMS message; sms_id and date are stored as integers.
    	sb.append("create table ").append("db_sms_upload").append(" (")
    		.append("_id").append(" integer primary key autoincrement, ")
    		.append("sms_id").append(" integer, ")
    		.append("adress").append(" text,")
    		.append("body").append(" text,")
    		.append("date").append(" integer,")
    		.append("person").append(" integer,")
    		.append("protocol").append(" integer,")
    		.append("thread_id").append(" integr,")
    		.append("type").append(" integer,")
    		.append("phone").append(" text)");
        Logger.d(TAG_LOG, "createSMSUpload sql ："+sb.toString());
    	db.execSQL(sb.toString());
	}
    
    /**
     * The method is static and synchronized on the class, so concurrent resets do not interleave.
     * Any key containing either suffix is removed, e.g. "abc.calendar_sync_token". commit writes
     * synchronously before returning.
     */
    public static synchronized void reset(Context context){
    	SharedPreferences sp = SharePreferencesUtil.getSharePreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		// Keys come from the getAll snapshot, and removals apply only on commit, so the loop never
		// changes the map it iterates.
		final Map<String, ?> all = sp.getAll();
		if (all != null) {
			for (final String key : all.keySet()) {
				if (key != null && (key.contains(KEY_SYNC_TOKEN) || key.contains(KEY_LAST_SYNC_TIME)))
					editor.remove(key);
			}
			editor.commit();
		}
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// The thresholds add up. A file at version 4 passes through every block below, while one
    	// at version 8 runs only the < 9 and < 13 blocks. Every upgrade from a version below 12
    	// reaches the last block.
    	if(oldVersion<5)
    	{
    		db.execSQL("DROP TABLE IF EXISTS db_sms_fail");
    		createSMSBackupFail(db);
    		Logger.i(TAG_LOG, "create db db_sms_fail in ccloud.db");
    	}
    	if(oldVersion<6){
    		db.execSQL("DROP TABLE IF EXISTS db_sms_upload");
    		createSMSUpload(db);
    		Logger.i(TAG_LOG, "create db db_sms_upload sql in ccloud.db");
    		
    		db.execSQL("DROP TABLE IF EXISTS syncLog");
			createSyncLogTable(db);
			Logger.d(TAG_LOG, "create db syncLog in ccloud.db");
    	}
    	if(oldVersion < 7){
            // sync_calendar is only dropped here; no table of that name is created again.
            db.execSQL("DROP TABLE IF EXISTS sync_calendar");
    	}
    	if(oldVersion < 9){
    		// The calendar sync preferences are cleared between dropping and recreating the
    		// snapshot table, so the stored sync state is reset along with the snapshot rows.
    		SnapshotCalDB.remove(db);
            reset(mContext);
    		SnapshotCalDB.create(db);
    		Logger.d(TAG_LOG, "create db snapshot in ccloud.db");
    	}
    	if(oldVersion < 13) {
    		db.execSQL("DROP TABLE IF EXISTS db_transfer_finished");
    		createTransFinish(db);
    		Logger.d(TAG_LOG, "create db transfer finish in ccloud.db");
    	}
    }

}
