/*
 * Stores a local file path for each content id in a SQLite table, using the shared database handle
 * from CloudSQLiteManager. The instance initializer names the table, and the constructor registers
 * two text columns in the inherited items list. Insert, delete, update and lookup all match rows
 * on the content id column. Lookup returns the first matching path, or an empty string when the id
 * is empty or nothing matches. Only the two-argument insert checks for empty values or a null
 * database handle before writing.
 */
package com.chinamobile.mcloud.community.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.base.util.db.CloudDBItem;
import com.chinamobile.mcloud.sdk.base.util.db.CloudDBTable;
import com.chinamobile.mcloud.sdk.base.util.db.CloudSQLiteManager;

import java.util.ArrayList;
import java.util.List;

public class CloudDownloadFileTable extends CloudDBTable {

    {
        // An instance initializer runs before the constructor body, so table_name is already set
        // when the columns are registered.
        table_name = "download_file_path";
    }

    public static final String contentId = "content_id";
    public static final String contentLocalPath  = "content_local_path";

    public CloudDownloadFileTable() {
        // Each column is added to the inherited items list with the text type tag; both id and
        // path are stored as text.
        items.add(new CloudDBItem(contentId, "item_type_text"));
        items.add(new CloudDBItem(contentLocalPath, "item_type_text"));
    }

    /**
     * 根据主键删除
     */
    public long deleteOneByItem(String itemId) {
        // Defines 'where' part of query.
        String selection = contentId + " =?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {String.valueOf(itemId)};
        // delete
        return CloudSQLiteManager.getInstance().db.delete(this.table_name, selection, selectionArgs);
    }

    /**
     * Builds a row holding both columns; no value is checked here, so callers validate first.
     */
    public ContentValues getContentValues(String id, String uri) {
        ContentValues uploadValues = new ContentValues();
        uploadValues.put(contentId, id);
        uploadValues.put(contentLocalPath, uri);
        return uploadValues;
    }

    /**
     * Inserts the values exactly as given, with no empty or null-handle check, and returns
     * SQLiteDatabase.insert's result: the new row id, or -1 on error.
     */
    public long insert(ContentValues values) {
        long ret = CloudSQLiteManager.getInstance().db.insert(this.table_name, null, values);
        return ret;
    }

    public long insert(String id, String uri) {

        // Returns -1, the same value SQLiteDatabase.insert reports on failure, so callers test one
        // sentinel for both cases.
        if (TextUtils.isEmpty(id)||TextUtils.isEmpty(uri)|| CloudSQLiteManager.getInstance().db == null) {
            return  -1;
        }
        ContentValues uploadValues = getContentValues(id, uri);
        long ret = CloudSQLiteManager.getInstance().db.insert(this.table_name, null, uploadValues);
        return ret;
    }


    /**
     * 通过主键查询文件
     */
    public String query(String id) {
        // An empty id gives the same empty-string result as a lookup with no match.
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        String selection = contentId + " =? ";
        String selectionArgs[] = {id};
        // how you want the results sorted in the resulting Cursor
        String sortOrder = null;
        // query
        Cursor cursor = CloudSQLiteManager.getInstance().db.query(this.table_name, null, selection, selectionArgs,
                null, null, sortOrder);
        List<String> localPath = new ArrayList<>();
        // All matching rows are read, but sortOrder is null, so if several rows share an id the
        // one returned first by the query wins.
        while (cursor.moveToNext()) {
            String path = cursor.getString(
                    cursor.getColumnIndexOrThrow(contentLocalPath));
            localPath.add(path);
        }
        cursor.close();
        if(localPath.size()==0){
            return "";
        }
        return localPath.get(0);
    }

    /**
     * 通过主键来更新
     */
    public long updateOneByItem(String where, ContentValues values) {
        // Defines 'where' part of query.
        String selection = contentId + " =? ";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {String.valueOf(where)};
        // update
        return CloudSQLiteManager.getInstance().db.update(this.table_name, values, selection, selectionArgs);
    }

}
