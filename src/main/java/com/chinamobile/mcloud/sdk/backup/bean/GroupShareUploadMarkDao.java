/*
 * Records which local files have been uploaded, in a SQLite table held per phone number through
 * DBStoreHelper. getInstance keeps one shared instance and rebuilds it when a different msisdn is
 * requested. saveUploadMark writes two rows per upload: the full record under its id, and a short
 * row keyed by the file path. The read methods drop rows whose local file no longer exists.
 * isUpload answers from the newest row for a path when its stored modify time still matches the
 * file; otherwise it asks TransferTaskManager.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.mcloud.sdk.backup.bean.sms.TransferTaskManager;
import com.chinamobile.mcloud.sdk.backup.db.DBStoreHelper;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.UploadFile;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GroupShareUploadMarkDao implements IUploadMarkDao {

	/**
	 * There is a single static instance, not one per number, so requesting another msisdn discards
	 * the earlier instance.
	 */
	private static GroupShareUploadMarkDao uploadMarkDao;
	private DBStoreHelper dbHelper;
	private Context context;

	// 返回字段
	public final static String[] All_Column = { "id", "path", "modifytime", "digest", "parentId", "tasktype" };

	/**
	 * The account this instance's database belongs to. getInstance compares it to decide whether
	 * to reuse the instance.
	 */
	private String msisdn;
	private static final String TAG = "GroupShareUploadMarkDao";

	public static IUploadMarkDao getInstance(Context context, String msisdn) {
		if (null == uploadMarkDao || !msisdn.equals(uploadMarkDao.msisdn)) {
			Context mCtx = null;
			// An Activity context is replaced with the application context so that the long-lived
			// static instance does not keep the Activity alive.
			if (context instanceof Activity) {
				mCtx = context.getApplicationContext();
			} else {
				mCtx = context;
			}
			uploadMarkDao = new GroupShareUploadMarkDao(mCtx, msisdn);
		}
		return uploadMarkDao;
	}

	private GroupShareUploadMarkDao(Context ctx, String msisdn) {
		context = ctx;
		this.msisdn = msisdn;
		dbHelper = DBStoreHelper.getInstance(ctx, msisdn);
	}

	private void closeCursor(Cursor __cur) {
		if (__cur != null) {
			__cur.close();
		}
	}

	/**
	 * Removes every row with this path, which covers both the full record and the path-keyed row
	 * written by saveUploadFile.
	 */
	private void deleteByFilePath(String path, SQLiteDatabase db) {
		String whereClause = "path=?";
		db.delete(_tableName, whereClause, new String[] { path });

	}

	private void deleteById(String id, SQLiteDatabase db) {
		db.delete(_tableName, "id=?", new String[] { id });
	}

	/**
	 * open的数据库，返回完整的uploaded实体
	 *
	 * @param id
	 * @param db
	 * @return
	 */
	private UploadFile getUploadFile(String id, SQLiteDatabase db) {
		UploadFile uploadFile = null;
		// The column indexes below follow the order of All_Column: id, path, modifytime, digest,
		// parentId, tasktype.
		Cursor uploadCursor = db.query(_tableName, All_Column, "id=?", new String[] { id }, null, null, null);
		if (uploadCursor != null && uploadCursor.moveToFirst()) {
			uploadFile = new UploadFile();

			String oId = uploadCursor.getString(0);
			String path = uploadCursor.getString(1);
			long modifytime = uploadCursor.getLong(2);
			String digest = uploadCursor.getString(3);
			String parentId = uploadCursor.getString(4);
			String taskType = uploadCursor.getString(5);

			uploadFile.setId(oId);
			uploadFile.setPath(path);
			uploadFile.setModifytime(modifytime);
			uploadFile.setDigest(digest);
			uploadFile.setParentId(parentId);
			// Here tasktype is read as a string and then parsed; the other readers use getInt
			// instead.
			uploadFile.setTaskType(Integer.valueOf(taskType));
		}
		closeCursor(uploadCursor);
		return uploadFile;
	}

	/**
	 * open的数据库，根据filepath，从数据库获取上传的文件
	 *
	 * @param filePath
	 * @return
	 */
	private UploadFile getUploadFile(String filePath) {
		UploadFile uploadFile = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Several rows can share a path. Ordering by modifytime descending makes moveToFirst land
		// on the most recent one.
		Cursor uploadCursor = db.query(_tableName, All_Column, "path=?", new String[] { filePath }, null, null,
				"modifytime desc");

		if (uploadCursor != null && uploadCursor.moveToFirst()) {
			uploadFile = new UploadFile();

			String id = uploadCursor.getString(0);
			String path = uploadCursor.getString(1);
			long modifytime = uploadCursor.getLong(2);
			String digest = uploadCursor.getString(3);
			String parentId = uploadCursor.getString(4);
			int taskType = uploadCursor.getInt(5);

			uploadFile.setId(id);
			uploadFile.setPath(path);
			uploadFile.setModifytime(modifytime);
			uploadFile.setDigest(digest);
			uploadFile.setParentId(parentId);
			uploadFile.setTaskType(taskType);
		}
		closeCursor(uploadCursor);
		return uploadFile;
	}

	private Map<String, UploadFile> getUploadFiles(SQLiteDatabase db) {
		Map<String, UploadFile> map = new HashMap<String, UploadFile>();
		Cursor uploadCursor = db.query(_tableName, All_Column, null, null, null, null, null);
		if (uploadCursor != null && uploadCursor.moveToFirst()) {
			do {
				UploadFile uploadFile = new UploadFile();

				String id = uploadCursor.getString(0);
				String path = uploadCursor.getString(1);
				long modifytime = uploadCursor.getLong(2);
				String digest = uploadCursor.getString(3);
				String parentId = uploadCursor.getString(4);
				int taskType = uploadCursor.getInt(5);

				uploadFile.setId(id);
				uploadFile.setPath(path);
				uploadFile.setModifytime(modifytime);
				uploadFile.setDigest(digest);
				uploadFile.setParentId(parentId);
				uploadFile.setTaskType(taskType);
				// The map is keyed by the id column, so path-keyed rows appear as their own
				// entries beside the full records.
				map.put(id, uploadFile);
			} while (uploadCursor.moveToNext());
		}
		closeCursor(uploadCursor);
		return map;
	}

	/**
	 * save uploadFile，先删除同id及同path的旧记录，再insert完整记录和以path为id的记录
	 *
	 * @param uploadFile
	 */
	private void saveUploadFile(UploadFile uploadFile) {
		ContentValues values = new ContentValues();
		values.put("id", uploadFile.getId());
		values.put("path", uploadFile.getPath());
		values.put("modifytime", uploadFile.getModifytime());
		values.put("digest", uploadFile.getDigest());
		values.put("parentId", uploadFile.getParentId());
		values.put("tasktype", uploadFile.getTaskType());

		// The second row uses the path as its id and fills only path and modifytime, leaving the
		// other columns null.
		ContentValues values2 = new ContentValues();
		values2.put("id", uploadFile.getPath());
		values2.put("path", uploadFile.getPath());
		values2.put("modifytime", uploadFile.getModifytime());

		// WRITE AND READ
		if (dbHelper == null) {
			// dbHelper is set in the constructor; this fetches it again only if it is null.
			dbHelper = DBStoreHelper.getInstance(context, msisdn);
		}
		// Old rows under the upload id and under the path are deleted first, because id is the
		// primary key and an insert with an existing id is rejected. Saving the same file again
		// therefore replaces both rows.
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// WRITE

		deleteById(uploadFile.getId(), db);
		deleteById(uploadFile.getPath(), db);

		db.insert(_tableName, null, values);
		db.insert(_tableName, null, values2);

	}

	@Override
	public synchronized void deleteById(String customId) {
		// Like the other public methods, this is synchronized on the shared instance, so
		// concurrent calls run one at a time.
		deleteById(customId, dbHelper.getWritableDatabase());
	}

	@Override
	public synchronized UploadFile getUploadFileById(String id) {
		UploadFile uploadFile = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		uploadFile = getUploadFile(id, db);
		if (uploadFile != null) {
			// A record whose local file is gone counts as stale. All rows for its path are deleted
			// and null is returned.
			String localPath = uploadFile.getPath();
			File file = new File(localPath);
			if (file.exists()) {
				
				LogUtil.d(TAG, "localPath = " + localPath);
			} else {
				deleteByFilePath(localPath, db);
				uploadFile = null;
			}
		}
		return uploadFile;
	}

	@Override
	public synchronized Map<String, UploadFile> getUploadFiles() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Map<String, UploadFile> map = getUploadFiles(db);

		// Entries are removed through the iterator, because removing them from the map inside a
		// for-each loop would throw ConcurrentModificationException.
		Iterator<Map.Entry<String, UploadFile>> itor = map.entrySet().iterator();
		while (itor.hasNext()) {
			Map.Entry<String, UploadFile> entry = itor.next();
			UploadFile uploadFile = entry.getValue();
			String localPath = uploadFile.getPath();
			File file = new File(localPath);
			if (!file.exists()) {
				itor.remove();
				deleteByFilePath(localPath, db);
			}
		}
		return map;
	}

	@Override
	public synchronized boolean isUpload(String filePath) {
		UploadFile uploadFile = getUploadFile(filePath);
		
		if(null!=uploadFile){
			File file = new File(filePath);
			// This needs the exact millisecond value stored at save time. A file edited since
			// then, or a missing file (lastModified returns 0), falls through to the check below.
			if (file.lastModified() == uploadFile.getModifytime()){
				return true;
			}
		}
		
		// Used when no row exists for the path or the stored time differs. The answer then comes
		// from TransferTaskManager's check for a successful upload task for this path.
		return TransferTaskManager.getInstance(context).isSucessUploadTask(filePath, 8);
	}

	@Override
	public synchronized void saveUploadMark(UploadFile uploadMark) {
		// 记录上传文件信息
		saveUploadFile(uploadMark);
	}

	public static final String _tableName = "GroupShareUploadMarkDao";
	/**
	 * id is the primary key, so each id, whether an upload id or a path, holds at most one row.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + _tableName + " (" + "id Text PRIMARY KEY,"
			+ "path Text,modifytime INTEGER," + "digest Text,parentId Text,tasktype INTEGER)";

}
