/*
 * Stores backup transfer tasks in one SQLite table. Automatic rows (isauto 1) carry a file type
 * derived from the backup type string. Manual rows (isauto 0) hold a local path, an optional
 * source path and a share path. Automatic rows are replaced in bulk, updated with progress by
 * local path, reloaded as BackupTask objects until they succeed, and cleared per type. Manual rows
 * are added, looked up by local path as a Base, and removed by local path. Every column except _id
 * is declared text, so stored numbers become text and every WHERE clause binds the string form of
 * its values.
 */
package com.chinamobile.mcloud.sdk.backup.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.chinamobile.mcloud.sdk.backup.bean.BackupTask;
import com.chinamobile.mcloud.sdk.backup.bean.Base;
import com.chinamobile.mcloud.sdk.backup.bean.TransferUtils;
import com.huawei.mcs.cloud.trans.util.FileNameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The table is created lazily: onCreate runs the first time getReadableDatabase or
 * getWritableDatabase opens a database file that does not exist yet.
 */
public class TransferDataManager extends SQLiteOpenHelper {
    public static final String TRANSFER_DATABASE_NAME = "transferManager.db";
    /**
     * Column names and layout are part of the on-disk schema; because onUpgrade does nothing, a
     * schema change needs a higher version and upgrade code, or existing installs keep the old
     * table.
     */
    public static final int BATCH_DATABASE_VERSION = 1;

    public static final String TRANSFER_TABLE_NAME = "t_transfer_task";
    public static final String TASK_ID = "taskId";
    public static final String TASK_TYPE = "taskType";
    public static final String ISAUTO = "isauto";
    public static final String CONTENT_ID = "contentId";
    public static final String LOCAL_PATH = "local_path";
    public static final String DIGEST = "digest";
    public static final String FILE_TYPE = "file_type";
    public static final String SOURCE_PATH = "source_path";
    public static final String SHARE_PATH = "share_path";
    public static final String FINISH = "finish";
    public static final String SUCCESS = "sucess";
    public static final String PROGRESS = "progress";
    public static final String FROMS = "FROMS";
    public TransferDataManager(Context context) {
        this(context, TRANSFER_DATABASE_NAME, null, BATCH_DATABASE_VERSION);
    }

    public TransferDataManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the rowid alias; no column is unique, so inserting the same local path twice
        // keeps both rows.
        String transferTableSql = "create table " + TRANSFER_TABLE_NAME + "("
                + "_id" + " INTEGER primary key,"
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
                + PROGRESS + " text)";
        db.execSQL(transferTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Plain insert with no check for an existing row. File type is 1 only for that exact type
     * string, otherwise 3, including null; content id, source path and share path stay null.
     */
    public void addAutoTask(String autoPath, String autoUtype) {
        ContentValues values = new ContentValues();
        values.put(TASK_TYPE, 2);
        values.put(LOCAL_PATH, autoPath);
        values.put(ISAUTO, 1);
        values.put(FILE_TYPE, "00019700101000000043".equals(autoUtype) ? 1 : 3);
        values.put(FINISH, 0);
        values.put(SUCCESS, 0);
        values.put(PROGRESS, 0);
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TRANSFER_TABLE_NAME, null, values);
    }

    /**
     * 批量替换某一类型的全部自动备份任务
     *
     * @param autoPaths 本地路径
     * @param autoUtype 自动备份类型
     */
    public void addAutoTask(List<String> autoPaths, String autoUtype) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // The delete and all inserts commit together; if anything throws before
            // setTransactionSuccessful, endTransaction rolls back and the previous rows for this
            // type remain.
            db.beginTransaction();
            int fileType;
            if ("00019700101000000043".equals(autoUtype)) {
                fileType = 1;
            } else {
                fileType = 3;
            }
            // Only automatic rows of this file type are removed; rows of the other type and all
            // manual rows are kept.
            db.execSQL("DELETE FROM " + TRANSFER_TABLE_NAME + " WHERE " + FILE_TYPE + " = ? "
                    + " AND " + ISAUTO + " = ? ", new Object[]{String.valueOf(fileType), String.valueOf(1)});
            // The column names are filled in once here; each row's values are bound separately
            // below.
            String sql = String.format("INSERT INTO %1$s(%2$s,%3$s,%4$s,%5$s,%6$s,%7$s,%8$s) "
                    + " VALUES(?,?,?,?,?,?,?) ", TRANSFER_TABLE_NAME,
                    TASK_TYPE, LOCAL_PATH, ISAUTO, FILE_TYPE, FINISH, SUCCESS, PROGRESS);
            for (String path : autoPaths) {
                // For two paths and a non-matching type string, rows with file_type '3' and isauto
                // '1' are deleted, then two rows (2, path, 1, 3, 0, 0, 0) are inserted, one per
                // path.
                db.execSQL(sql, new String[]{String.valueOf(2), path, "1", String.valueOf(fileType), "0", "0", "0"});
            }

            db.setTransactionSuccessful();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                // Closing the helper's database is not permanent: the next getReadableDatabase or
                // getWritableDatabase call opens it again.
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Manual row with a share path; finish, success and progress stay null, and because isauto is
     * 0, load never returns it.
     */
    public void addIdPathRecord(String localPath, int type, String sharePath) {
        ContentValues values = new ContentValues();
        values.put(TASK_TYPE, 2);
        values.put(LOCAL_PATH, localPath);
        values.put(ISAUTO, 0);
        values.put(FILE_TYPE, type);
        values.put(SHARE_PATH, sharePath);
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TRANSFER_TABLE_NAME, null, values);
    }

    /**
     * The path passed as zipPath goes into source_path, and the row is found later by its local
     * path. A non-blank source path is what makes queryTransferTask report compression quality 1.
     */
    public void addPicQuality(String zipPath, String localPath, String sharePath) {
        ContentValues values = new ContentValues();
        values.put(TASK_TYPE, 2);
        values.put(LOCAL_PATH, localPath);
        values.put(ISAUTO, 0);
        values.put(SOURCE_PATH, zipPath);
        values.put(FILE_TYPE, 1);
        values.put(SHARE_PATH, sharePath);
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TRANSFER_TABLE_NAME, null, values);
    }

    public void clearAutoTask(String autoUtype) {
        // Uses the same type-to-file-type mapping as addAutoTask, so a clear removes exactly the
        // rows a bulk add would replace.
        int fileType = "00019700101000000043".equals(autoUtype) ? 1 : 3;
        getWritableDatabase().delete(TRANSFER_TABLE_NAME, FILE_TYPE + " = ? "
                + " AND " + ISAUTO + " = ?", new String[]{String.valueOf(fileType), String.valueOf(1)});
    }

    /**
     * Matches by local path and isauto 1 across both file types, so a path registered under both
     * types is updated in both rows. Booleans are stored as 1 or 0, held as text.
     */
    public void updateAutoTask(BackupTask task) {
        ContentValues values = new ContentValues();
        values.put(FINISH, task.isFinish() ? 1 : 0);
        values.put(SUCCESS, task.isSucess() ? 1 : 0);
        values.put(PROGRESS, task.getProgress());
        values.put(CONTENT_ID, task.getContentId());
        getWritableDatabase().update(TRANSFER_TABLE_NAME, values, LOCAL_PATH + " = ? "
                + " AND " + ISAUTO + " = ?", new String[]{task.getLocatPath(), String.valueOf(1)});
    }


    /**
     * 加载数据
     */
    public List<BackupTask> load(String autoType) {
        List<BackupTask> records = new ArrayList<>();
        Cursor cursor = null;
        try {

            int fileType = "00019700101000000043".equals(autoType) ? 1 : 3;

            // Only rows with success '0' are returned, so finished but failed rows (finish 1,
            // success 0) come back while successful rows are left out.
            cursor = getReadableDatabase().rawQuery("SELECT * FROM " + TRANSFER_TABLE_NAME + " WHERE "
                    + FILE_TYPE + " = ? "
                    + " AND " + ISAUTO + " = ? "
                    + " AND " + SUCCESS + " = ? "
                    , new String[]{String.valueOf(fileType),
                            String.valueOf(1), String.valueOf(0)});
            while (cursor.moveToNext()) {
                BackupTask transferInfo = new BackupTask();
                transferInfo.setLocatPath(cursor.getString(cursor.getColumnIndex(LOCAL_PATH)));
                transferInfo.setContentId(cursor.getString(cursor.getColumnIndex(CONTENT_ID)));
                // Progress is stored as text; SQLite converts it when it is read as a float.
                transferInfo.setProgress(cursor.getFloat(cursor.getColumnIndex(PROGRESS)));
                transferInfo.setSucess(cursor.getInt(cursor.getColumnIndex(SUCCESS)) == 1);
                transferInfo.setFinish(cursor.getInt(cursor.getColumnIndex(FINISH)) == 1);
                // Type and auto are set to constants here, since the query only selects automatic
                // rows.
                transferInfo.setType(2);
                transferInfo.setAuto(true);
                records.add(transferInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    public Base queryTransferTask(String zipPath) {
        Cursor cursor = null;
        Base base = null;
        try {
            cursor = getReadableDatabase().rawQuery("SELECT * FROM " + TRANSFER_TABLE_NAME +
                            " WHERE " + LOCAL_PATH + " = ? "
                            + " and " + ISAUTO
                            + " = ? "
                    , new String[]{zipPath, String.valueOf(0)});
            // Only the first matching manual row is used; base stays null when nothing matches or
            // an exception is caught.
            while (cursor.moveToNext() && cursor.getCount() > 0) {
                String path = cursor.getString(cursor.getColumnIndex(LOCAL_PATH));
                String sourcePath = cursor.getString(cursor.getColumnIndex(SOURCE_PATH));
                File file = new File(path);
                base = TransferUtils.convertFile2Base(file);
                // Quality is 0 when FileNameUtils.isBlank reports the source path blank, otherwise
                // 1.
                base.setCompressQuality(FileNameUtils.isBlank(sourcePath) ? 0 : 1);
                base.setLocalPath(path);
                base.setPrePath(sourcePath);
                String shareId = cursor.getString(cursor.getColumnIndex(SHARE_PATH));
                base.setIdPath(shareId);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return base;
    }

    /**
     * Removes every manual row with this local path, including rows written by addIdPathRecord.
     */
    public void removePicQuality(String zipPath) {
        getWritableDatabase().delete(TRANSFER_TABLE_NAME, LOCAL_PATH + " = ? "
                + " AND " + ISAUTO + " = ?", new String[]{zipPath, String.valueOf(0)});
    }
}
