/*
 * Saves and reads DownloadFile records in the DownloadPath_TB table of a per-msisdn database.
 * getInstance keeps one shared instance and replaces it whenever a different msisdn is requested.
 * The readers take columns by position: 0 content id, 1 path, 2 digest, 3 parent id, 4 preview
 * path, 5 task type. A row with neither a path nor a preview path is treated as broken and is
 * deleted instead of returned. saveDownloadFile looks the id up through getDownloadFile, then
 * either updates only the non-null paths or inserts a full row.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.mcloud.sdk.backup.db.DBStoreHelper;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.huawei.mcs.api.patch.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class DownloadPathDao implements IDownloadPathDao {
	private static final String TAG = "DownloadPathDao";
	private DBStoreHelper dbHelper;
	private static DownloadPathDao mDownloadPathDao;
	private String msisdn;
    private DownloadPathDao(Context context ,String msisdn ){
    	this.msisdn = msisdn;
    	dbHelper = DBStoreHelper.getInstance(context,msisdn);
    }
    
    /**
     * Once an instance exists, a null msisdn throws NullPointerException at equals. An Activity
     * context is swapped for the application context, so the cached instance does not keep the
     * Activity referenced.
     */
    public static IDownloadPathDao getInstance(Context context,String msisdn){
    	 if(mDownloadPathDao == null 
    			 || !msisdn.equals(mDownloadPathDao.msisdn)){
    		 if (context instanceof Activity) {
    			 context = context.getApplicationContext();
    		 }
    		 mDownloadPathDao = new DownloadPathDao(context, msisdn);
    	 }
    	 return mDownloadPathDao;
     }
	
	/**
	 * Each non-null path is written in its own update, and an existing row's digest, parentId and
	 * tasktype are never changed. If both paths are null, no row changes, but the log line still
	 * runs.
	 */
	private void updataDownloadFile(DownloadFile file,SQLiteDatabase db){
		String[] queryArgs = new String[]{file.getContentId()};
		if(file.getDownloadPath() != null){
		ContentValues cv = new ContentValues();
		cv.put("path", file.getDownloadPath());
		db.update("DownloadPath_TB", cv, "id=?",queryArgs);
		}
		if(file.getPreviewPath() != null){
			ContentValues cv = new ContentValues();
			cv.put("preview_path", file.getPreviewPath());
			db.update("DownloadPath_TB", cv, "id=?",queryArgs);
		}
		LogUtil.d(TAG, "update table = DownloadPath_TB ; catalogId = " +file.getContentId());
	}
	
	private void closeCursor(Cursor cursor){
		if(cursor != null){
			cursor.close();
		}
	}
	
	private void deleteById(String contentId,SQLiteDatabase db){
		db.delete("DownloadPath_TB", "id=?", new String[]{contentId});
	}
	
	@Override
	public synchronized void deleteById(String contentId) {
		deleteById(contentId, dbHelper.getWritableDatabase());
	}

	@Override
	public synchronized DownloadFile getDownloadFile(String contentId) {
		// A writable database is used because reading may delete a broken row.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		DownloadFile file = null;
		Cursor cursor = null;
		String[] queryArgs = new String[]{contentId};
		try{
		   cursor = db.query("DownloadPath_TB", All_Column, "id=?",queryArgs, null, null, null);
		if(cursor != null && cursor.moveToFirst()){
			String downloadPath = cursor.getString(1);
			String digest = cursor.getString(2);
			String parentId = cursor.getString(3);
			String previewPath = cursor.getString(4);
			int tasktype = cursor.getInt(5);
			
	        // A broken row is removed and null is returned, the same result as when no row
	        // matches.
	        if (StringUtil.isNotEmpty(downloadPath) || StringUtil.isNotEmpty(previewPath)) {
				
			file = new DownloadFile();
			file.setContentId(contentId);
			file.setDigest(digest);
			file.setDownloadPath(downloadPath);
			file.setParentId(parentId);
			file.setPreviewPath(previewPath);
			file.setTaskType(tasktype);
	        } else {
	    		//删除异常记录
	        	deleteById(contentId, db);
	        }
		}
		closeCursor(cursor);
		}catch(Exception e){
			e.printStackTrace();
		}
		return file;
	}
	
	@Override
	public DownloadFile getDownloadFileByPath(String downloadPath) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		DownloadFile file = null;
		Cursor cursor = null;
		String[] queryArgs = new String[]{downloadPath};
		try{
		   // If several rows share this path, only the first one is used.
		   cursor = db.query("DownloadPath_TB", All_Column, "path=?",queryArgs, null, null, null);
		if(cursor != null && cursor.moveToFirst()){
			String contentId = cursor.getString(0);
			String digest = cursor.getString(2);
			String parentId = cursor.getString(3);
			String previewPath = cursor.getString(4);
			int tasktype = cursor.getInt(5);
			
	        // downloadPath here is the query argument, not the stored column, so with a non-empty
	        // argument the matching row is always returned.
	        if (StringUtil.isNotEmpty(downloadPath) || StringUtil.isNotEmpty(previewPath)) {
				
			file = new DownloadFile();
			file.setContentId(contentId);
			file.setDigest(digest);
			file.setDownloadPath(downloadPath);
			file.setParentId(parentId);
			file.setPreviewPath(previewPath);
			file.setTaskType(tasktype);
	        } else {
	    		//删除异常记录
	        	deleteById(contentId, db);
	        }
		}
		closeCursor(cursor);
		}catch(Exception e){
			e.printStackTrace();
		}
		return file;
	}

	@Override
	public synchronized Map<String, DownloadFile> getDownloadFiles() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Map<String, DownloadFile> map = new HashMap<String, DownloadFile>();
		DownloadFile file = null;
		Cursor cursor = null;
		try{
		   cursor = db.query("DownloadPath_TB", All_Column, null, null, null, null, null);
		if(cursor != null && cursor.moveToFirst()){
			// Broken rows are deleted while the cursor is still iterating over the same table.
			do {
				
			   String contentId = cursor.getString(0);
			   String downloadPath = cursor.getString(1);
			   String digest = cursor.getString(2);
			   String parentId = cursor.getString(3);
			   String previewPath = cursor.getString(4);
			   int tasktype = cursor.getInt(5);
			
		        if (StringUtil.isNotEmpty(downloadPath) || StringUtil.isNotEmpty(previewPath)) {
				
				file = new DownloadFile();
				file.setContentId(contentId);
				file.setDigest(digest);
				file.setDownloadPath(downloadPath);
				file.setParentId(parentId);
				file.setPreviewPath(previewPath);
				file.setTaskType(tasktype);
				// The map is keyed by content id; if an id repeats, the last row read wins.
				map.put(contentId, file);
		        } else {
		    		//删除异常记录
		        	deleteById(contentId, db);
		        }
			} while (cursor.moveToNext());
		}
		closeCursor(cursor);
		}catch(Exception e){
			e.printStackTrace();
		}
		return map;
	}

	@Override
	public synchronized void saveDownloadFile( DownloadFile file) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
	   // getDownloadFile applies the same check, so a broken row under this id is deleted there
	   // and then inserted again below. The nested call takes the same lock, which is allowed
	   // because it is reentrant.
	   if(getDownloadFile(file.getContentId()) != null){
		   updataDownloadFile(file, db);
	   }else{
		ContentValues values = new ContentValues();
		values.put("id", file.getContentId());
		values.put("path", file.getDownloadPath());
		values.put("digest", file.getDigest());
		values.put("parentId", file.getParentId());
		values.put("preview_path", file.getPreviewPath());
		// Stored as an integer with no range check.
		values.put("tasktype",file.getTaskType());
		LogUtil.d(TAG, file.toString());
		db.insert("DownloadPath_TB", null, values);
	   }
	}

	
	
	
}
