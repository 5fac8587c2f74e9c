/*
 * Keeps one row per tracked local file for backup, holding its root cloud catalog, path, last
 * modified time, content digest, upload state (fileState), file type and a status flag. Callers
 * insert rows for files, update state, time and digest as uploads progress, and query by path, by
 * root catalog or by state. The methods named for manual backup work on rows with fileType 1.
 * Every method takes its database handle from the shared BaseTable helper.
 */
package com.chinamobile.mcloud.sdk.backup.wechat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.bean.LocalFileInfo;
import com.huawei.mcs.common.FileMd5;
import com.huawei.tep.utils.FileInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalFileTable extends BaseTable {
    private static final String TAG = LocalFileTable.class.getSimpleName();
    public final static String TABLE_NAME = "local_file";
    /**
     * Column names used by CREATE_SQL, by the version 6 upgrade and by every query here; _ID comes
     * from BaseColumns.
     */
    interface Column extends BaseColumns {
        public final static String ROOT_CATALOG_ID = "rootCatalogId";
        public final static String LAST_MODIFY_TIME = "lastModifyTime";
        public final static String PATH = "path";
        public final static String FILE_STATE = "fileState";
        public final static String FILE_TYPE = "fileType";
        public final static String FILE_STATUS = "fileStatus";
        public final static String DIGEST = "digest";
    }

    /**
     * fileState, fileStatus and fileType default to 0, so inserts that leave them out, such as the
     * digest overload of insertLocalFile, store 0.
     */
    public final static String CREATE_SQL = "create table " + TABLE_NAME + "(" +
            Column._ID + " INTEGER primary key autoincrement," +
            Column.ROOT_CATALOG_ID + " text," +
            Column.PATH + " text," +
            Column.LAST_MODIFY_TIME + " integer," +
            Column.FILE_STATE + " integer default 0," +
            Column.FILE_STATUS + " integer default 0," +
            Column.FILE_TYPE + " integer default 0," +
            Column.DIGEST + " text" +
            ")";

    /**
     * Builds a FileBase without the row id or file type, applying the same time correction as
     * cursorToLocalDirInfo.
     */
    private static FileBase cursorToFileBase(Cursor cursor) {
        long lastModifyTime = cursor.getLong(cursor.getColumnIndex(Column.LAST_MODIFY_TIME));
        long cur_time = System.currentTimeMillis();
        long offset = 1922065408;
        // Stored times more than offset milliseconds from now, in either direction, are replaced
        // by the current time; for example a stored 0 is replaced whenever the current time
        // exceeds offset.
        if (lastModifyTime - cur_time > offset || lastModifyTime + offset < cur_time) {
            lastModifyTime = cur_time;
        }
        FileBase fileInfo = new FileBase();
        fileInfo.setCatalogID(cursor.getString(cursor.getColumnIndex(Column.ROOT_CATALOG_ID)));
        fileInfo.setLastModifyTime(lastModifyTime);
        fileInfo.setPath(cursor.getString(cursor.getColumnIndex(Column.PATH)));
        fileInfo.setDigest(cursor.getString(cursor.getColumnIndex(Column.DIGEST)));
        fileInfo.setState(cursor.getInt(cursor.getColumnIndex(Column.FILE_STATE)));
        fileInfo.setStatus(cursor.getInt(cursor.getColumnIndex(Column.FILE_STATUS)));
        return fileInfo;
    }

    /**
     * Keeps the row id, unlike cursorToFileBase; the file type column is not read into the result.
     */
    private static LocalFileInfo cursorToLocalDirInfo(Cursor cursor) {
        long lastModifyTime = cursor.getLong(cursor.getColumnIndex(Column.LAST_MODIFY_TIME));
        long cur_time = System.currentTimeMillis();
        long offset = 1922065408;
        if (lastModifyTime - cur_time > offset || lastModifyTime + offset < cur_time) {
            lastModifyTime = cur_time;
        }
        LocalFileInfo fileInfo = new LocalFileInfo();
        fileInfo.setId(cursor.getLong(cursor.getColumnIndex(Column._ID)));
        fileInfo.setRootCatalogId(cursor.getString(cursor.getColumnIndex(Column.ROOT_CATALOG_ID)));
        fileInfo.setModifyTime(lastModifyTime);
        fileInfo.setPath(cursor.getString(cursor.getColumnIndex(Column.PATH)));
        fileInfo.setDigest(cursor.getString(cursor.getColumnIndex(Column.DIGEST)));
        fileInfo.setFileState(cursor.getInt(cursor.getColumnIndex(Column.FILE_STATE)));
        fileInfo.setFileStatus(cursor.getInt(cursor.getColumnIndex(Column.FILE_STATUS)));
        return fileInfo;
    }

    /**
     * 删除指定云端文件夹下的所有记录
     *
     * @param CatalogID 云端文件夹id
     * @return 删除的数目
     */
    public static int deleteDirsByRootCatalogID(Context context, String CatalogID) {
        SQLiteDatabase db = getWritableDatabase(context);
        return db.delete(TABLE_NAME, Column.ROOT_CATALOG_ID + "=?",
                new String[]{CatalogID});
    }

    /**
     * Matches both path and type, so the same path stored under another fileType survives. SQLite
     * treats == like =, and the type bound as text is compared numerically against the integer
     * column.
     */
    public static int deleteFile(Context context, String path, int fileType) {
        SQLiteDatabase db = getWritableDatabase(context);
        return db.delete(TABLE_NAME, Column.PATH + "==? AND " + Column.FILE_TYPE + "=?", new String[]{path, fileType + ""});
    }

    /**
     * Deletes every row with this path whatever its root catalog or type, the same condition
     * deleteLocalDir uses.
     */
    public static int deleteFileByPath(Context context, String path) {
        SQLiteDatabase db = getWritableDatabase(context);
        return db.delete(TABLE_NAME, Column.PATH + "==?", new String[]{path});
    }

    public static int deleteLocalDir(Context context, String path) {
        SQLiteDatabase db = getWritableDatabase(context);
        return db.delete(TABLE_NAME, Column.PATH + "=?", new String[]{path});
    }

    /**
     * Keys entries by path, so if one root catalog holds two rows with the same path, the row read
     * later replaces the earlier one. Returns an empty map when nothing matches; query exceptions
     * are not caught.
     */
    public static Map<String, LocalFileInfo> getAllToMap(Context context, String RootCatalogId) {
        SQLiteDatabase db = getReadableDatabase(context);
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, ALL_COLUMNS, Column.ROOT_CATALOG_ID + "=?",
                    new String[]{RootCatalogId}, null, null, null);
            Map<String, LocalFileInfo> map = new HashMap<>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    LocalFileInfo fileInfo = cursorToLocalDirInfo(cursor);
                    map.put(fileInfo.getPath(), fileInfo);
                } while (cursor.moveToNext());
            }
            return map;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Counts through an id-only cursor; state is bound as text and compared with the integer
     * column. Any exception yields 0.
     */
    public static int getBackupFileCountByState(Context context, String state) {
        SQLiteDatabase db = getReadableDatabase(context);
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, new String[]{Column._ID}, Column.FILE_STATE + "=?",
                    new String[]{state}, null, null, null);
            return cursor != null ? cursor.getCount() : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Counts rows with state UPLOAD_SUCCESSED across all root catalogs and file types.
     */
    public static int getHasBackupCount(Context context) {
        return getBackupFileCountByState(context, FileState.UPLOAD_SUCCESSED + "");
    }

    /**
     * Returns an empty list when nothing matches, but null when the query throws before the list
     * is created. The 1000 only sizes the initial backing array.
     */
    public static List<LocalFileInfo> getListByRoot(Context context, String rootCatalogId) {
        SQLiteDatabase db = getReadableDatabase(context);
        Cursor cursor = null;
        List<LocalFileInfo> localFileInfoList = null;
        try {
            cursor = db.query(TABLE_NAME, ALL_COLUMNS, Column.ROOT_CATALOG_ID + "=?",
                    new String[]{rootCatalogId}, null, null, null);
            localFileInfoList = new ArrayList<>(1000);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    localFileInfoList.add(cursorToLocalDirInfo(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return localFileInfoList;
    }

    /**
     * Delegates with fileType -1; the lookup matches on path only.
     */
    public static LocalFileInfo getLocalFile(Context context, String path) {
        return getLocalFile(context, path, -1);
    }

    /**
     * Matches on path alone across all root catalogs and returns the first row the cursor yields,
     * or null when there is none or the query fails.
     */
    public static LocalFileInfo getLocalFile(Context context, String path, int fileType) {
        SQLiteDatabase db = getReadableDatabase(context);
        Cursor cursor = null;
        LocalFileInfo localFileInfo = null;
        try {
            cursor = db.query(TABLE_NAME, ALL_COLUMNS, Column.PATH + "=?",
                    new String[]{path}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                localFileInfo = cursorToLocalDirInfo(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return localFileInfo;
    }

    /**
     * Unlike the other overloads, exceptions from the query reach the caller; the finally block
     * only closes the cursor.
     */
    public static LocalFileInfo getLocalFile(Context context, String path, String rootCatalogId) {
        SQLiteDatabase db = getReadableDatabase(context);
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, ALL_COLUMNS, Column.ROOT_CATALOG_ID + "=? and " + Column.PATH + "=?",
                    new String[]{rootCatalogId, path}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursorToLocalDirInfo(cursor);
            }

            return null;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * 查询fileType=1且未上传成功或状态未完成的文件
     */
    public static List<FileBase> getUnUploadManualBackupFiles(Context context) {
        SQLiteDatabase db = getReadableDatabase(context);
        Cursor cursor = null;
        List<FileBase> localFileInfoList = null;
        try {
            // Keeps fileType 1 rows unless both state and status equal 1. For example, state 1
            // with status 0 is returned, state 0 with status 1 is returned, and state 1 with
            // status 1 is skipped. Returns null if the query throws.
            cursor = db.query(TABLE_NAME, ALL_COLUMNS, "((" + Column.FILE_STATE + "!=?) OR " + "(" + Column.FILE_STATUS + "!=?" + ")) AND " + Column.FILE_TYPE + "==?",
                    new String[]{FileState.UPLOAD_SUCCESSED + "", "1", "1"}, null, null, null);
            localFileInfoList = new ArrayList<>(1000);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    localFileInfoList.add(cursorToFileBase(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return localFileInfoList;

    }

    /**
     * Uses the same condition and arguments as getUnUploadManualBackupFiles, so the count matches
     * that list only while both are edited together; any exception returns 0.
     */
    public static int getUnUploadManualBackupFilesCount(Context context) {
        SQLiteDatabase db = getReadableDatabase(context);
        Cursor cursor = null;
        try {

            cursor = db.query(TABLE_NAME, ALL_COLUMNS, "((" + Column.FILE_STATE + "!=?) OR " + "(" + Column.FILE_STATUS + "!=?" + ")) AND " + Column.FILE_TYPE + "==?",
                    new String[]{FileState.UPLOAD_SUCCESSED + "", "1", "1"}, null, null, null);
            return cursor != null ? cursor.getCount() : 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return 0;
    }

    /**
     * Writes every column through toContentValues, including digest, and returns the new row id,
     * or -1 when SQLiteDatabase.insert reports failure.
     */
    public static long insertLocalFile(Context context, LocalFileInfo cloudFileInfo) {
        ContentValues contentValues = toContentValues(cloudFileInfo);
        SQLiteDatabase db = getWritableDatabase(context);
        return db.insert(TABLE_NAME, null, contentValues);
    }

    /**
     * Stores fileType 0 and fileStatus 0, and leaves digest NULL.
     */
    public static synchronized boolean insertLocalFile(Context context, String rootCatalogId, String path, int fileState, long lastModifyTime) {
        return insertLocalFile(context, rootCatalogId, path, fileState, lastModifyTime, 0, 0);
    }

    /**
     * Returns true when the insert yields a positive row id. With no unique constraint on path,
     * calling this twice for one path stores two rows.
     */
    public static synchronized boolean insertLocalFile(Context context, String rootCatalogId, String path, int fileState, long lastModifyTime, int fileType, int fileStatus) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Column.ROOT_CATALOG_ID, rootCatalogId);
        contentValues.put(Column.LAST_MODIFY_TIME, lastModifyTime);
        contentValues.put(Column.PATH, path);
        contentValues.put(Column.FILE_STATE, fileState);
        contentValues.put(Column.FILE_TYPE, fileType);
        contentValues.put(Column.FILE_STATUS, fileStatus);

        SQLiteDatabase db = getWritableDatabase(context);
        return db.insert(TABLE_NAME, null, contentValues) > 0;
    }

    /**
     * Returns false without writing when the root catalog id is empty or FileInfoUtil cannot
     * describe the path. The modified time comes from the file itself, and type and status fall
     * back to the column default 0.
     */
    public static synchronized boolean insertLocalFile(Context context, String rootCatalogId, String path, int fileState, String digest) {
        boolean ret;
        if (TextUtils.isEmpty(rootCatalogId)) {
            return false;
        }
        FileInfoUtil.FileInfo fileInfo = FileInfoUtil.getFileInfo(path);
        if (fileInfo == null) {
            return false;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put(Column.ROOT_CATALOG_ID, rootCatalogId);
        contentValues.put(Column.LAST_MODIFY_TIME, fileInfo.getLastModifyTime());
        contentValues.put(Column.PATH, path);
        contentValues.put(Column.FILE_STATE, fileState);
        contentValues.put(Column.DIGEST, digest);

        SQLiteDatabase db = getWritableDatabase(context);
        ret = db.insert(TABLE_NAME, null, contentValues) > 0;

        return ret;
    }

    /**
     * Inserts the whole list in one transaction on the application context's database, skipping
     * null entries and not writing digest. A single insert that fails only returns -1 and the loop
     * goes on. An exception thrown in the loop skips setTransactionSuccessful, so endTransaction
     * rolls back every row.
     */
    public static void insertLocalFiles(Context context, ArrayList<LocalFileInfo> localFileInfoList) {
        if (localFileInfoList == null || localFileInfoList.isEmpty()) {
            return;
        }
        Context appContext = context.getApplicationContext();
        SQLiteDatabase db = getWritableDatabase(appContext);
        if (db == null) {
            return;
        }
        db.beginTransaction();
        try {
            ContentValues contentValues;
            for (LocalFileInfo localFileInfo : localFileInfoList) {
                if (localFileInfo == null) {
                    continue;
                }
                contentValues = new ContentValues();
                contentValues.put(Column.ROOT_CATALOG_ID, localFileInfo.getRootCatalogId());
                contentValues.put(Column.LAST_MODIFY_TIME, localFileInfo.getModifyTime());
                contentValues.put(Column.PATH, localFileInfo.getPath());
                contentValues.put(Column.FILE_STATE, localFileInfo.getFileState());
                contentValues.put(Column.FILE_TYPE, localFileInfo.getFileType());
                contentValues.put(Column.FILE_STATUS, localFileInfo.getFileStatus());
                db.insert(TABLE_NAME, null, contentValues);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True only when the first row with this path has state UPLOAD_SUCCESSED; state 2 or a missing
     * row gives false.
     */
    public static boolean isBackup(Context context, String path) {
        LocalFileInfo fileInfo = getLocalFile(context, path);
        return fileInfo != null && fileInfo.getFileState() == FileState.UPLOAD_SUCCESSED;
    }

    /**
     * Unlike insertLocalFiles, this copies the digest along with the other columns.
     */
    private static ContentValues toContentValues(LocalFileInfo cloudFileInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Column.ROOT_CATALOG_ID, cloudFileInfo.getRootCatalogId());
        contentValues.put(Column.LAST_MODIFY_TIME, cloudFileInfo.getModifyTime());
        contentValues.put(Column.PATH, cloudFileInfo.getPath());
        contentValues.put(Column.DIGEST, cloudFileInfo.getDigest());
        contentValues.put(Column.FILE_STATE, cloudFileInfo.getFileState());
        contentValues.put(Column.FILE_TYPE, cloudFileInfo.getFileType());
        contentValues.put(Column.FILE_STATUS, cloudFileInfo.getFileStatus());
        return contentValues;
    }

    /**
     * Updates every row with this path, writes flag into fileState and recomputes the digest from
     * the file's current contents with FileMd5. Returns the number of rows changed.
     */
    public static int updateDirModifyTime(Context context, String path, long modifyTime, int flag) {
        SQLiteDatabase db = getWritableDatabase(context);
        ContentValues contentValues = new ContentValues();
        contentValues.put(Column.LAST_MODIFY_TIME, modifyTime);
        contentValues.put(Column.DIGEST, FileMd5.md5File(path, null));
        contentValues.put(Column.FILE_STATE, flag);
        return db.update(TABLE_NAME, contentValues, Column.PATH + "=?", new String[]{path}
        );
    }

    /**
     * Returns 0 without touching any row when FileInfoUtil gives nothing for the path. Otherwise
     * it refreshes the modified time from disk and the digest from the file contents, together
     * with the new state and status.
     */
    public static int updateFileState(Context context, String path, int state, int status) {
        SQLiteDatabase db = getWritableDatabase(context);
        ContentValues contentValues = new ContentValues();
        FileInfoUtil.FileInfo fileInfo = FileInfoUtil.getFileInfo(path);
        if (fileInfo == null) {
            return 0;
        }
        contentValues.put(Column.FILE_STATE, state);
        contentValues.put(Column.FILE_STATUS, status);
        contentValues.put(Column.LAST_MODIFY_TIME, fileInfo.getLastModifyTime());
        contentValues.put(Column.DIGEST, FileMd5.md5File(path, null));
        return db.update(TABLE_NAME, contentValues, Column.PATH + "=?", new String[]{path}
        );
    }

    /**
     * Takes the modified time and state from the argument but recomputes the digest from the file
     * at its path. Type and status stay unchanged.
     */
    public static int updateLocalFile(Context context, LocalFileInfo localFileInfo) {
        SQLiteDatabase db = getWritableDatabase(context);
        ContentValues contentValues = new ContentValues();
        contentValues.put(Column.LAST_MODIFY_TIME, localFileInfo.getModifyTime());
        contentValues.put(Column.DIGEST, FileMd5.md5File(localFileInfo.getPath(), null));
        contentValues.put(Column.FILE_STATE, localFileInfo.getFileState());
        return db.update(TABLE_NAME, contentValues, Column.PATH + "=?", new String[]{localFileInfo.getPath()}
        );
    }

    /**
     * The literal "1" is the value of FileState.UPLOAD_SUCCESSED, so this counts uploaded rows of
     * one root catalog.
     */
    public static int getBackupedCount(Context context, String rootCatalogId) {
        SQLiteDatabase db = getReadableDatabase(context);
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, new String[]{Column._ID}, Column.ROOT_CATALOG_ID + "=? and " + Column.FILE_STATE + "=?",
                    new String[]{rootCatalogId, "1"}, null, null, null);
            return cursor != null ? cursor.getCount() : 0;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Works on fileType 1 rows in two steps. Rows not yet uploaded (state 0) are deleted, then
     * uploaded rows (state 1) get status 1. The result adds both counts; for example 3 deleted and
     * 2 updated returns 5. Rows with state 2 are left alone.
     */
    public static int cancelUnUploadFileOfManualBackup(Context context) {
        int desc = 0;
        SQLiteDatabase db = getWritableDatabase(context);
        String where = Column.FILE_STATE + "==? AND " + Column.FILE_TYPE + "=?";
        String[] selectArgs = new String[]{FileState.UPLOAD_NOT + "", "1"};
        desc = db.delete(TABLE_NAME, where, selectArgs);
        ContentValues values = new ContentValues();
        values.put(Column.FILE_STATUS, 1);
        desc += db.update(TABLE_NAME, values, Column.FILE_STATE + "==? AND " + Column.FILE_TYPE + "=?",
                new String[]{FileState.UPLOAD_SUCCESSED + "", "1"});
        return desc;
    }

    /**
     * Projection used by the full-row queries; the cursor readers find columns by name, so their
     * order here does not matter to them.
     */
    public static final String[] ALL_COLUMNS = new String[]{
            Column._ID, LocalFileTable.Column.ROOT_CATALOG_ID,
            Column.PATH, Column.LAST_MODIFY_TIME, Column.FILE_STATE, Column.DIGEST, Column.FILE_TYPE, Column.FILE_STATUS};

    /**
     * Values stored in fileState; queries bind them as text strings.
     */
    public interface FileState {
        public final static int UPLOAD_NOT = 0;
        public final static int UPLOAD_SUCCESSED = 1;
        public final static int UPLOAD_FILTER = 2;
    }
}
