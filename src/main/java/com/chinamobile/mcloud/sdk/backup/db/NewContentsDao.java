/*
 * Keeps a per-user table named newContents that maps content IDs to the parent catalog holding
 * them, so callers can record, list, test and remove new items per catalog. One shared instance is
 * cached for the current msisdn and is rebuilt when a different msisdn is requested. Each instance
 * opens its databases through DBStoreHelper for that msisdn. Most methods are synchronized on the
 * instance. addNewContent performs an upsert by checking for an existing row before it updates or
 * inserts.
 */
package com.chinamobile.mcloud.sdk.backup.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.mcs.cloud.trans.util.FileNameUtils;

import java.util.ArrayList;
import java.util.List;

public class NewContentsDao implements INewContentsDao {
	private static NewContentsDao mNewContentsDao;
	private DBStoreHelper dbHelper;
	private String mMsisdn;
	/**
	 * Returns the cached instance when it was built for the same msisdn; otherwise it builds a new
	 * one, so switching accounts replaces the previous instance rather than keeping both.
	 */
	public static synchronized INewContentsDao getInstance(Context mContext, String msisdn){
		if(mNewContentsDao==null||!msisdn.equals(mNewContentsDao.mMsisdn)){
			mNewContentsDao = new NewContentsDao(mContext, msisdn);
		}
		return mNewContentsDao;
	}
	private NewContentsDao(Context mContext, String msisdn){
		mMsisdn = msisdn;
		dbHelper = DBStoreHelper.getInstance(mContext, msisdn);
	}

	/**
	 * The query is limited to one row, so the check stops at the first match; the cursor is closed
	 * before the flag is returned.
	 */
	private boolean contains(SQLiteDatabase db,String contentId){
		Cursor cursor = db.query("newContents", new String[]{"contentID"},
				"contentID=?", new String[]{contentId},
				null,
				null, null, "1");
		boolean contailsFlag = false;
		if(cursor != null){
			if(cursor.moveToFirst()){
				contailsFlag = true;
			}
			cursor.close();
		}
		return contailsFlag;
	}

	@Override
	public synchronized void addNewContents(String[] contentIds, String parentCatalogId) {

	}

	@Override
	public synchronized void addNewContent(String contentId, String parentCatalogId) {
		SQLiteDatabase mdb = dbHelper.getWritableDatabase();
		try{
			String whereClauseB = "contentID= ? ";
			String[] whereArgsB = new String[]{contentId};
			ContentValues values = toContentValues(contentId, parentCatalogId);
			// The existence check followed by update or insert gives one row per content ID from
			// this method. Adding id A under catalog 1 and then under catalog 2 leaves a single
			// row with catalog 2. Exceptions are logged and swallowed, so callers get no failure
			// signal.
			if(this.contains(mdb, contentId)){
				mdb.update("newContents", values, whereClauseB, whereArgsB);
			}else{
				mdb.insert("newContents", null, values);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public synchronized List<String> getNewContents(String parentCatalogId) {
		List<String> contentIdLists = new ArrayList<String>();
		SQLiteDatabase mdb = dbHelper.getReadableDatabase();
		mdb.beginTransaction();
		try{
			Cursor cursor = mdb.query("newContents", new String[]{"contentID"}, 
					"parentCatalogID= ? ", new String[]{parentCatalogId},
					null, null, null);
			if(cursor != null){
				if(cursor.moveToFirst()){
					do{
						// Blank IDs are skipped, so the list can be shorter than the number of
						// matching rows; an unknown catalog yields an empty list.
						String temp = cursor.getString(cursor.getColumnIndex("contentID"));
						if(FileNameUtils.isNotBlank(temp)){
							contentIdLists.add(temp);
						}
					}while(cursor.moveToNext());
				}
			}
			if(cursor != null){
				cursor.close();
			}
			mdb.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			mdb.endTransaction();
		}
		return contentIdLists;
	}

	@Override
	public synchronized boolean hasNewContents(String parentCatalogId){
		SQLiteDatabase mdb = dbHelper.getReadableDatabase();
		// Limit "1" stops the query at the first row of the catalog, which is enough for a yes or
		// no answer.
		Cursor cursor = mdb.query("newContents", new String[]{"parentCatalogID"}, 
				"parentCatalogID= ? ", new String[]{parentCatalogId},
				null, null, null, "1");
		boolean contailsFlag = false;
		if(cursor != null){
			if(cursor.moveToFirst()){
				contailsFlag = true;
			}
			cursor.close();
		}
		return contailsFlag;
	}
	@Override
	public synchronized void deleteContent(String contentId) {
		SQLiteDatabase mdb = dbHelper.getWritableDatabase();
		mdb.delete("newContents", "contentID= ? ", new String[]{contentId});
	}
	
	@Override
	public synchronized void deleteContents(List<String> list) {
		if (list == null || list.size() <= 0)
			return;
		SQLiteDatabase mdb = dbHelper.getWritableDatabase();
		StringBuffer str = new StringBuffer();
		str.append("delete from ");
		str.append("newContents");

		str.append(" where ");
		str.append("contentID");
		str.append(" in ( ");
		
        // Adds one placeholder per list element, each followed by a comma and space.
        for (String string : list) {
			str.append("?, ");
		}
        // The empty string literal closes the list after the last comma. For example, two IDs give
        // in ( ?, ?, "" ), which binds both IDs in list order and also matches an empty content
        // ID.
        str.append("\"\""); 
		str.append(" ) ");
		
		mdb.execSQL(str.toString(), list.toArray());
	}


	private ContentValues toContentValues(String contentId, String parentCatalogId){
		ContentValues values = new ContentValues();
		values.put("contentID", contentId);
		values.put("parentCatalogID", parentCatalogId);
		return values;
	}

	@Override
	public synchronized void deleteContents(String parentCatalogId) {
		SQLiteDatabase mdb = dbHelper.getWritableDatabase();
		mdb.beginTransaction();
		try{
			// Removes every row under the catalog inside a transaction; a failure is logged and
			// the transaction ends without being marked successful.
			mdb.delete("newContents", "parentCatalogID= ? ", new String[]{parentCatalogId});
			mdb.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			mdb.endTransaction();
		}
	}

	@Override
	public void clearAll() {
		try{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Deletes every row in the table for this user's database; an SQLException is logged
			// and ignored.
			db.execSQL("delete from newContents");
		}catch(SQLException e){
			e.printStackTrace();
		}
	}

}
