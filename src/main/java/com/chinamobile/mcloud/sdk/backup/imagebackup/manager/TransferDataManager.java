/*
 * Creates and reads a SQLite table of transfer tasks at database version 1. addAutoTask inserts an
 * automatic upload row with zero progress and success and finish both 0. load returns the
 * automatic rows of one file category whose success value is still 0, mapped to BackupTask
 * objects. Both methods derive the category from the task type string in the same way, so rows
 * added for a type are found by load for that type.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.chinamobile.mcloud.sdk.backup.bean.BackupTask;

import java.util.ArrayList;
import java.util.List;

public class TransferDataManager extends SQLiteOpenHelper{
	public static final String TRANSFER_TABLE_NAME = "t_transfer_task";
	public static final String TRANSFER_DATABASE_NAME = "transferManager.db";
	public static final int BATCH_DATABASE_VERSION = 1;
	
	public static final String FROMS = "FROMS";
	
	// 任务类型
	public static final String TASK_TYPE  = "taskType";
	// 任务id
	public static final String TASK_ID = "taskId";
	// 自动备份或者手动备份
	public static final String ISAUTO = "isauto";

	// 源路径
	public static final String SOURCE_PATH = "source_path";
	// 内容ID
	public static final String CONTENT_ID = "contentId";
	// 文件路径
	public static final String LOCAL_PATH = "local_path";
	// 分享路径
	public static final String SHARE_PATH = "share_path";
	// 数据摘要
	public static final String DIGEST = "digest";
	// 文件类型
	public static final String FILE_TYPE = "file_type";

	// 任务完成是否完成，下载，上传
	public static final String FINISH = "finish";
	// 任务完成是否成功，下载，上传
	public static final String SUCCESS = "sucess";
	// 任务完成进度
	public static final String PROGRESS = "progress";

	public TransferDataManager(Context context) {
		this(context, TRANSFER_DATABASE_NAME, null, BATCH_DATABASE_VERSION);
	}

	public TransferDataManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite assigns _id on insert because it is an INTEGER primary key. Every other column is
		// declared text, so numbers written by addAutoTask are stored as text (1 becomes "1"),
		// which load matches with string arguments.
		db.execSQL("create table " + TRANSFER_TABLE_NAME + "(_id INTEGER primary key,"
						+ TASK_ID + " text,"
						+ TASK_TYPE + " text,"
						+ ISAUTO + " text,"
						+ CONTENT_ID + " text,"
						+ LOCAL_PATH + " text,"
						+ DIGEST + " text,"
						+ FILE_TYPE + " text,"
						+ SOURCE_PATH + " text,"
						+ SHARE_PATH + " text,"
						+ FINISH + " text,"
						+ SUCCESS + " text,"
						+ PROGRESS+ " text)");
	}
	
	/**
	 * Does nothing, so raising the version keeps the existing table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	/**
	 * 按文件类型查询未成功的自动备份任务
	 */
	public List<BackupTask> load(String taskType) {
		Cursor cursor = null;
		List<BackupTask> tasks = new ArrayList<>();
		try {
			// That one type string gives category 1, and any other value, null included, gives 3;
			// calling equals on the literal keeps null from throwing.
			int category = "00019700101000000043".equals(taskType) ? 1 : 3;
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.rawQuery("SELECT * FROM " + TRANSFER_TABLE_NAME
							+ " WHERE " + FILE_TYPE + " = ? "
					+ " AND " + ISAUTO + " = ? "
					+ "AND " + SUCCESS + " = ? ",
					new String[]{String.valueOf(category),
							String.valueOf(1),
							String.valueOf(0)});
			while (cursor.moveToNext()) {
				BackupTask bt = new BackupTask();
				bt.setLocatPath(cursor.getString(cursor.getColumnIndex(LOCAL_PATH)));
				bt.setContentId(cursor.getString(cursor.getColumnIndex(CONTENT_ID)));
				bt.setProgress(cursor.getFloat(cursor.getColumnIndex(PROGRESS)));
				int success = cursor.getInt(cursor.getColumnIndex(SUCCESS));
				int finish = cursor.getInt(cursor.getColumnIndex(FINISH));
				// Since the query requires success 0, every loaded task has success false; type 2
				// and auto true are the values addAutoTask writes.
				bt.setSucess(success == 1 ? true : false);
				bt.setFinish(finish == 1 ? true : false);
				bt.setType(2);
				bt.setAuto(true);
				tasks.add(bt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return tasks;
	}

	/**
	 * 添加自动备份任务
	 */
	public void addAutoTask(String path, String taskType) {
		ContentValues cv = new ContentValues();
		cv.put(TASK_TYPE, 2);//上传
		cv.put(LOCAL_PATH, path);
		cv.put(ISAUTO, 1);
		cv.put(FILE_TYPE, "00019700101000000043".equals(taskType) ? 1 : 3);
		cv.put(FINISH, 0);
		cv.put(SUCCESS, 0);
		cv.put(PROGRESS, 0);
		// insert reports failure by returning -1, which is not checked. Only _id is unique, so
		// adding the same path twice creates two rows.
		getWritableDatabase().insert(TRANSFER_TABLE_NAME, null, cv);
	}
}
