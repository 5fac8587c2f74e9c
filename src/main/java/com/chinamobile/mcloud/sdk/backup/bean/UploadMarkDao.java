/*
 * Records which local files have already been uploaded, in a SQLite table reached through a
 * DBStoreHelper for one msisdn, and answers whether a path still needs uploading. Each save
 * deletes the old rows and writes two rows for the file: one keyed by its id and one keyed by its
 * local path. isUpload treats a file as uploaded when its newest mark's modify time equals the
 * file's current lastModified, and otherwise asks TransferTaskManager. Reads by id and full
 * listings drop marks whose file no longer exists on disk. Public methods are synchronized on the
 * shared instance and pass one database handle to the private helpers.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.bean.sms.TransferTaskManager;
import com.chinamobile.mcloud.sdk.backup.db.DBStoreHelper;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.UploadFile;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UploadMarkDao implements IUploadMarkDao{
	private static final String TAG = "UploadMarkDao";
	/**
	 * Single shared instance; getInstance replaces it whenever a different msisdn is asked for, so
	 * only the latest number's store is reachable.
	 */
	private static UploadMarkDao uploadMarkDao;
	private Context context;
	private DBStoreHelper dbHelper;
	private String msisdn;
	public static final String _tableName = "UploadMarkDao";
	/**
	 * id is the primary key, so a second insert with the same id needs the prior delete; path is
	 * not unique, so several rows may share one path.
	 */
	public final static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ _tableName +
			" (id"+ " Text PRIMARY KEY,"
			+  "path" + " Text,"
			+ "modifytime" + " INTEGER,"
			+ "digest" + " Text,"
			+ "parentId" + " Text,"
			+ "tasktype" + " INTEGER"
			+ ")";

	/**
	 * This column order fixes the cursor indexes 0 to 5 used by every reader below.
	 */
	public final static String[] All_Column = new String[]{"id","path","modifytime","digest","parentId","tasktype"};

	private UploadMarkDao(Context context, String msisdn){
		this.context = context;
		this.msisdn = msisdn;
		this.dbHelper = DBStoreHelper.getInstance(context, msisdn);
	}

	public static IUploadMarkDao getInstance(Context context, String msisdn) {
		if( null == uploadMarkDao  || !msisdn.equals(uploadMarkDao.msisdn)){
			// An Activity is swapped for its application context so the long-lived singleton does
			// not hold on to the Activity.
			if (context instanceof Activity) {
				context = context.getApplicationContext();
			}
			uploadMarkDao = new UploadMarkDao(context, msisdn);
		}

		return uploadMarkDao;
	}

	@Override
	public synchronized void deleteById( String id){
		deleteById(id, dbHelper.getWritableDatabase());
	}

	private void closeCursor(Cursor cursor){
		if (cursor != null){
			cursor.close();
		}
	}

	private UploadFile getUploadFile( String localPath  ){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		UploadFile file = null;
		// Newest modify time comes first, so when several rows share a path the first row is the
		// latest mark.
		Cursor cursor = db.query(_tableName, All_Column ,"path=?",new String[]{localPath},null,null,"modifytime desc");
		if (cursor != null && cursor.moveToFirst()){
			file = new UploadFile();
			String id = cursor.getString( 0 );
			String path = cursor.getString( 1 );
			long modifytime = cursor.getLong(2);
			String digest =  cursor.getString(3);
			int tasktype = cursor.getInt(5);
			file.setId( id );
			file.setPath( path);
			file.setModifytime( modifytime );
			file.setDigest(digest);
			file.setTaskType(tasktype);
		}
		closeCursor(cursor);
		return file;
	}

	private UploadFile getUploadFile( String id,  SQLiteDatabase db  ){
		UploadFile file = null;
		// A null or empty id returns null without querying.
		if ( TextUtils.isEmpty( id  )){
			return null;
		}
		Cursor cursor = db.query(_tableName, All_Column ,"id=?",new String[]{id},null,null,null );
		if (cursor != null && cursor.moveToFirst()){
			file = new UploadFile();
			String idInner = cursor.getString( 0 );
			String path = cursor.getString( 1 );
			long modifytime = cursor.getLong(2);
			String digest =  cursor.getString(3);
			String parentId =  cursor.getString(4);
			String taskType = cursor.getString(5);
			file.setId( idInner );
			file.setPath( path);
			file.setModifytime( modifytime );
			file.setDigest(digest);
			file.setParentId( parentId );
			file.setTaskType( Integer.valueOf(taskType));
		}
		closeCursor(cursor);
		return file;
	}

	private Map<String,UploadFile> getUploadFiles(SQLiteDatabase db){
		Map<String,UploadFile> ufs = new HashMap<String,UploadFile>();
		UploadFile file = null;
		// The map is keyed by id; since each save writes an id row and a path row, one file
		// usually appears under two keys.
		Cursor cursor = db.query(_tableName, All_Column,null,null,null,null,null );
		if (cursor != null && cursor.moveToFirst()){
			do{
				file = new UploadFile();
				String id = cursor.getString( 0 );
				String path = cursor.getString( 1 );
				long modifytime = cursor.getLong(2);
				String digest =  cursor.getString(3);
				String parentId = cursor.getString(4);
				int tasktype = cursor.getInt(5);
				file.setId( id );
				file.setPath( path);
				file.setModifytime( modifytime );
				file.setDigest(digest);
				file.setParentId(parentId);
				file.setTaskType(tasktype);
				ufs.put(id, file);
			}while( cursor.moveToNext());

		}
		closeCursor( cursor );
		return ufs;
	}

	private void saveUploadFile( UploadFile file ){
		ContentValues values = new ContentValues();
		values.put("id", file.getId() );
		values.put("path", file.getPath()  );
		values.put("modifytime", file.getModifytime() );
		values.put("digest", file.getDigest() );
		values.put("parentId", file.getParentId() );
		values.put("tasktype", file.getTaskType() );

		// Second row uses the local path as its id, so getUploadFileById can also find the mark by
		// path.
		ContentValues values2 = new ContentValues();
		values2.put("id", file.getPath() );
		values2.put("path", file.getPath()  );
		values2.put("modifytime", file.getModifytime() );

		if (dbHelper == null){
			dbHelper = DBStoreHelper.getInstance(context, msisdn);
		}
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();

		// Rows under both keys are removed first so the inserts do not hit the primary key; if id
		// equals path, the second insert collides with the first and SQLiteDatabase.insert returns
		// -1 without adding it.
		deleteById( file.getId(), db );
		//删除以本地路径为id.
		deleteById( file.getPath(), db );

		db.insert(_tableName, null, values);
		db.insert(_tableName, null, values2);

	}

	@Override
	public synchronized boolean isUpload( String localPath  ){
		// Example: a stored time of 1000 against a file now modified at 2000 means the file
		// changed after upload, so the check falls through to the transfer tasks.
		UploadFile uf = getUploadFile( localPath );
		if (uf != null ) {
			File f = new File(localPath);
			long lastModifile = f.lastModified();
			if (lastModifile == uf.getModifytime()) {
				return true;
			}
		}
		TransferTaskManager taskDao =  TransferTaskManager.getInstance( context );
		if (taskDao.isSucessUploadTask( localPath, 2 )){
			return true;
		}
		return false;

	}

	@Override
	public synchronized Map<String,UploadFile>  getUploadFiles(){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Map<String, UploadFile> ufs =  getUploadFiles( db );

		Iterator<Map.Entry<String, UploadFile>> it = ufs.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, UploadFile> item = it.next();
			UploadFile uf = item.getValue();
			String fileName = uf.getPath();
			File f = new File( fileName );
			if( !f.exists()){
				// Removing through the iterator is what allows dropping entries mid-loop; deleting
				// by path then clears both the id row and the path row for that file.
				it.remove();
				deleteByFilePath(fileName, db);
			}
		}

		return ufs;
	}

	@Override
	public synchronized UploadFile getUploadFileById( String id){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		UploadFile uf = getUploadFile( id, db );

		if (uf != null ) {
			String fileName = uf.getPath();
			File f = new File( fileName );
			if( f.exists()){
				LogUtil.d(TAG, "localPath = " + fileName);
				return uf;
			}else{
				// A mark whose file is gone is deleted and reported as null, the same pruning
				// getUploadFiles does.
				deleteByFilePath( fileName, db);
			}
		}
		return null;
	}

	private void deleteByFilePath( String localPath, SQLiteDatabase db ){
		db.delete(_tableName, "path=?",new String[]{localPath});
	}

	private void deleteById( String id, SQLiteDatabase db){
		db.delete(_tableName, "id=?",new String[]{id});
	}

	@Override
	public synchronized void saveUploadMark( UploadFile file){
		saveUploadFile( file );
		return ;
	}

}
