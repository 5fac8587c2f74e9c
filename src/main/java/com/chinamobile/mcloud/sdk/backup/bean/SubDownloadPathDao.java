/*
 * Stores and reads download records (local path, digest, parent id and preview path) in the
 * DownloadPath_TB table of the database that DBSubHelper returns for one msisdn. One shared
 * instance is kept, and getInstance replaces it when it is called with a different msisdn.
 * saveDownloadFile looks the record up through getDownloadFile, then either updates the non-null
 * path fields or inserts a full row. Reading a row whose path and preview path are both blank
 * deletes that row and returns null. The public methods are synchronized on the instance.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.mcloud.sdk.backup.db.DBSubHelper;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.huawei.mcs.api.patch.util.PatchUtils;

public class SubDownloadPathDao implements ISubDownloadPathDao{
	private static SubDownloadPathDao mDownloadPathDao;
	private static final String TAG= "DownloadPathDao";
	private DBSubHelper dbHelper;
	private String msisdn;
	private Context context;
	private SubDownloadPathDao(Context context, String msisdn){
		this.context = context;
		this.msisdn = msisdn;
		dbHelper = DBSubHelper.getInstance(context, msisdn);
	}
	/**
	 * Reuses the cached instance only while msisdn matches; a different msisdn builds a new one,
	 * and earlier callers keep the old object. Once an instance exists, msisdn must be non-null
	 * because equals is called on it.
	 */
	public static ISubDownloadPathDao getInstance(Context context, String msisdn){
		if(mDownloadPathDao == null){
			mDownloadPathDao = new SubDownloadPathDao(context, msisdn);
		}else{
			if(!msisdn.equals(mDownloadPathDao.msisdn)){
				mDownloadPathDao = new SubDownloadPathDao(context, msisdn);
			}
		}
		return mDownloadPathDao;
	}
	
	@Override
	public synchronized DownloadFile getDownloadFile(String catalogId) {
		DownloadFile file = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = catalogId;
		String[] wheres = new String[] { sql };
		Cursor cursor = null;
		try {
			// The columns are read by position below (1 path, 2 digest, 3 parentId, 4 preview
			// path), so these reads depend on the order of All_Column.
			cursor = db.query("DownloadPath_TB", All_Column, "id=?", wheres, null, null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(1);
				String digest = cursor.getString(2);
				String parentId = cursor.getString(3);
				String previewPath = cursor.getString(4);
				// A row with neither a download path nor a preview path is removed when it is
				// read, and null is returned. saveDownloadFile then takes its insert branch for
				// that id.
				if (PatchUtils.isBlank(path) && PatchUtils.isBlank(previewPath)) {
					deleteById(catalogId, db);
				} else {
					file = new DownloadFile();
					file.setContentId(catalogId);
					file.setDigest(digest);
					file.setDownloadPath(path);
					file.setParentId(parentId);
					file.setPreviewPath(previewPath);
				}
			}
			closeCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}
	
	private void closeCursor(Cursor cursor){
		if(cursor != null){
			cursor.close();
		}
	}

	@Override
	public synchronized void deleteById(String catalogId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		deleteById(catalogId, db);
	}
	
	private void deleteById(String catalogId, SQLiteDatabase db) {
		db.delete("DownloadPath_TB", "id=?", new String[] { catalogId });
	}

	@Override
	public synchronized void saveDownloadFile(DownloadFile file) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// getDownloadFile may delete a blank row during this check, in which case the same id
		// falls through to a fresh insert.
		if (getDownloadFile(file.getContentId()) != null) {
			updataDownloadFile(file,db);
		} else {
			ContentValues values = new ContentValues();
			values.put("id", file.getContentId());
			values.put("path", file.getDownloadPath());
			values.put("digest", file.getDigest());
			values.put("parentId", file.getParentId());
			values.put("preview_path", file.getPreviewPath());
			LogUtil.d(TAG,file.toString());
			db.insert("DownloadPath_TB", null, values);
		}
	}
	
	
	/**
	 * Only non-null paths are written, each in its own update, so a null download or preview path
	 * keeps the stored value. Digest and parentId are never changed on update.
	 */
	private void updataDownloadFile(DownloadFile file, SQLiteDatabase db) {
	    String wheres[] = {file.getContentId()};
		if(file.getDownloadPath()!=null) {
			ContentValues values = new ContentValues();
			values.put("path", file.getDownloadPath());
			db.update("DownloadPath_TB", values, "id=?", wheres);
		}
		if(file.getPreviewPath()!=null) {
			ContentValues values = new ContentValues();
			values.put("preview_path", file.getPreviewPath());
			db.update("DownloadPath_TB", values, "id=?", wheres);
		}
		LogUtil.d(TAG,"update table = DownloadPath_TB ; catalogId = "+file.getContentId());
	}
	
}
