/*
 * Stores sync folder settings in the SQLite table syncdir, one row per catalog ID and local
 * folder, so one ID can have both a camera row and an external storage row. insertDefaultRecords
 * seeds the rows, updateCameraPath corrects the camera path by device brand, and updateOldRecord
 * rebuilds the rows for two IDs; these take an open SQLiteDatabase, while the public Context
 * methods open one through getWritableDatabase or getReadableDatabase. Rows are written through
 * toContentValues and read through cursorToSyncDirInfo, so enabled goes in as 1 or 0 and comes
 * back as a boolean. The camera path lookup relies on the camera row for an ID having a lower _id
 * than its external storage row.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.provider.BaseColumns;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.CatalogConstant;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.bean.SyncDirInfo;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.LocalConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.ModelAdaptationUtil;
import com.chinamobile.mcloud.sdk.base.util.FileUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SyncDirTable extends BaseTable {
    private static final String TAG = SyncDirTable.class.getSimpleName();

    public static final String TABLE_NAME = "syncdir";
    /**
     * catalogID has no unique constraint, so several rows may share an ID, and every update or
     * delete by ID touches all of them.
     */
    public static final String CREATE_SQL = "create table " + TABLE_NAME
            + "(_id INTEGER primary key autoincrement,"
            + "catalogID text,"
            + "catalogName text,"
            + "local text,"
            + "syncToken long,"
            + "enabled integer,"
            + "startTime long)";

    /*
     * The columns of SyncDir
     */
    interface Column extends BaseColumns {
        String CATALOG_ID = "catalogID";
        String CATALOG_NAME = "catalogName";
        String LOCAL_PATH = "local";
        String SYNC_TOKEN = "syncToken";
        String ENABLED = "enabled";
        /**
         * Set to the current time in milliseconds by updateSyncDirToken and updateSyncDir, so it
         * records the last token or switch change.
         */
        String STRAT_TIME = "startTime";
    }

    /**
     * Projection for single-row queries; cursorToSyncDirInfo looks columns up by name, so their
     * order here does not matter.
     */
    public static final String[] ALL_COLUMNS = {Column._ID, Column.CATALOG_ID,
            Column.CATALOG_NAME, Column.LOCAL_PATH, Column.SYNC_TOKEN, Column.ENABLED, Column.STRAT_TIME};

    /**
     * The cursor must already be on a row, and its projection must include every column read here.
     * Enabled counts as true only when the stored value is exactly 1, which matches the 1/0 that
     * toContentValues writes.
     */
    private static SyncDirInfo cursorToSyncDirInfo(final Cursor cursor) {
        SyncDirInfo info = new SyncDirInfo();
        info.setId(cursor.getLong(cursor.getColumnIndex(Column._ID)));
        info.setCatalogID(cursor.getString(cursor.getColumnIndex(Column.CATALOG_ID)));
        info.setCatalogName(cursor.getString(cursor.getColumnIndex(Column.CATALOG_NAME)));
        info.setLocalPath(cursor.getString(cursor.getColumnIndex(Column.LOCAL_PATH)));
        info.setSyncToken(cursor.getLong(cursor.getColumnIndex(Column.SYNC_TOKEN)));
        info.setStartTime(cursor.getLong(cursor.getColumnIndex(Column.STRAT_TIME)));
        info.setEnabled(cursor.getInt(cursor.getColumnIndex(Column.ENABLED)) == 1);

        return info;
    }

    /**
     * Removes every row for the ID, camera and external alike, and returns the number deleted; it
     * uses the caller's database so it can run inside an upgrade.
     */
    private static int deleteSyncDir(SQLiteDatabase db, String catalogID) {
        String selection = Column.CATALOG_ID + "=?";
        String[] whereArgs = {
                catalogID
        };
        return db.delete(TABLE_NAME, selection, whereArgs);
    }

    /**
     * Picks the camera folder by model. On vivo it uses LOCAL_PATH_XIANGJI only if that folder
     * exists and otherwise keeps oldPath. HTC U-3w and Meizu M6 Note get fixed paths without an
     * existence check. Any other model keeps oldPath if it exists and otherwise falls back to
     * LOCAL_PATH_CAMERA_ONLY_DCIM. For example, a non-vivo phone with no LOCAL_PATH_CAMERA folder
     * gets the DCIM-only path.
     */
    private static String getLocalCameraPath(Context context, String oldPath) {

        String defaultPath = oldPath;
        File oldFilePath = new File(oldPath);
        if (ModelAdaptationUtil.isVIVO()) {
            defaultPath = CatalogConstant.LOCAL_PATH_XIANGJI;
            File newFilePath = new File(defaultPath);
            if (!newFilePath.exists()) {
                defaultPath = oldPath;
            }
        } else if (ModelAdaptationUtil.isHTCU3w()) {
            defaultPath = CatalogConstant.LOCAL_PATH_CAMERA_FOP_HTC_U3W;
        } else if (ModelAdaptationUtil.isMeiZuM6Note()) {
            defaultPath = CatalogConstant.LOCAL_PATH_CAMERA_ONLY_DCIM;
        } else {
            if (!oldFilePath.exists()) {
                defaultPath = CatalogConstant.LOCAL_PATH_CAMERA_ONLY_DCIM;
            }
        }

        return defaultPath;
    }

    /**
     * Returns the first row the query yields, or null when none matches or the query throws. With
     * no ORDER BY, the order among an ID's camera and external rows is not fixed here.
     */
    private static SyncDirInfo getSyncDir(SQLiteDatabase db, String catalogID) {

        SyncDirInfo result = null;
        Cursor cursor = null;
        try {
            String selection = Column.CATALOG_ID + "=?";
            String[] selectionArgs = {catalogID};
            cursor = db.query(TABLE_NAME, ALL_COLUMNS, selection,
                    selectionArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursorToSyncDirInfo(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Never returns null: an empty table or a failed query gives an empty list, and rows read
     * before a failure are kept.
     */
    public static List<SyncDirInfo> getSyncDirList(Context context) {

        List<SyncDirInfo> syncDirList = new ArrayList<SyncDirInfo>();
        Cursor cursor = null;
        try {
            cursor = queryAll(context, TABLE_NAME);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    syncDirList.add(cursorToSyncDirInfo(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return syncDirList;
    }

    /**
     * Returns the empty string when no row exists for the ID or the query fails, and
     * updateCameraPath then treats the stored path as needing a fix.
     */
    private static String getLocalPathOfDB(SQLiteDatabase db) {
        Cursor cursor = null;
        String path = "";
        try {
            String selection = Column.CATALOG_ID + "=?";
            String[] selectionArgs = {"00019700101000000043"};
            cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null,
                    null, Column._ID);
            if (cursor != null) {
                // Only the oldest row is read: the camera row, inserted before any external
                // storage row.
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(Column.LOCAL_PATH));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return path;
    }

    public static void insertDefaultRecords(SQLiteDatabase db, Context context) {
        // The stored value is the folder path for the event row inserted below.
        String preLocalPath = LocalConfigUtil.getString(context, "local_calendar");
        String defaultCameraPath = getLocalCameraPath(context, CatalogConstant.LOCAL_PATH_CAMERA);
        // This override wins over the model-specific choice made just above.
        if (ModelAdaptationUtil.isInXiangJi()) {
            defaultCameraPath = CatalogConstant.LOCAL_PATH_XIANGJI;
        }
        Logger.i(TAG, "insertDefaultRecords backup default path:" + defaultCameraPath);

        // All seeded rows start switched off.
        boolean picDefaultEnable = false;
        boolean videoDefaultEnable = false;
        boolean calendarDefaultEnable = false;

        String UUIDPicCatalogID = "00019700101000000043";
        String UUIDVdieoCatalogID = "00019700101000000044";
        String UUIDEventCatalogID = "00019700101000000049";

        // The camera rows must be inserted before the external rows, so that getLocalPathOfDB
        // reads the camera path from the lowest _id.
        insertRecord(db, UUIDPicCatalogID, CatalogConstant
                .getCatalogName(UUIDPicCatalogID), defaultCameraPath, picDefaultEnable);
        insertRecord(db, UUIDVdieoCatalogID, CatalogConstant
                .getCatalogName(UUIDVdieoCatalogID), defaultCameraPath, videoDefaultEnable);
        insertRecord(db, UUIDEventCatalogID, CatalogConstant
                .getCatalogName(UUIDEventCatalogID), preLocalPath, calendarDefaultEnable);

        /**插入安全卡开关默认为false*/
        String externalStoragePath = FileUtil.getSdcardforStorePath();
        // External rows are added only when a storage path was found; the event ID never gets one.
        if (!"".equals(externalStoragePath)) {
            insertRecord(db, UUIDPicCatalogID, CatalogConstant
                    .getCatalogName(UUIDPicCatalogID), externalStoragePath, picDefaultEnable);
            insertRecord(db, UUIDVdieoCatalogID, CatalogConstant
                    .getCatalogName(UUIDVdieoCatalogID), externalStoragePath, videoDefaultEnable);
        }
    }

    private static void insertRecord(SQLiteDatabase db, String catalogID,
                                     String catalogName, String localPath, boolean enabled) {
        // Stores the resolved path when one can be found, so later comparisons such as the
        // external path exclusion in updateCameraPath must resolve paths the same way.
        String path = FileUtil.getRealPath(localPath);
        if (path == null) {
            path = localPath;
        }
        SyncDirInfo DirInfo = new SyncDirInfo();
        DirInfo.setCatalogID(catalogID);
        DirInfo.setCatalogName(catalogName);
        DirInfo.setLocalPath(path);
        // New rows start with sync token 0, before any sync has run.
        DirInfo.setSyncToken(0);
        DirInfo.setEnabled(enabled);
        db.insert(TABLE_NAME, null, toContentValues(DirInfo));
    }

    /**
     * _id is left out of the values so SQLite assigns it; returns that new row ID, or -1 if the
     * insert fails.
     */
    public static long insertSyncDir(Context context, SyncDirInfo info) {
        ContentValues values = toContentValues(info);
        SQLiteDatabase db = getWritableDatabase(context);
        return db.insert(TABLE_NAME, null, values);
    }

    /**
     * Copies every field except id; enabled is written as 1 or 0 so that cursorToSyncDirInfo can
     * read it back.
     */
    private static ContentValues toContentValues(SyncDirInfo dir) {

        ContentValues values = new ContentValues();
        values.put(Column.CATALOG_ID, dir.getCatalogID());
        values.put(Column.CATALOG_NAME, dir.getCatalogName());
        values.put(Column.LOCAL_PATH, dir.getLocalPath());
        values.put(Column.SYNC_TOKEN, dir.getSyncToken());
        values.put(Column.ENABLED, dir.isEnabled() ? 1 : 0);
        values.put(Column.STRAT_TIME, dir.getStartTime());

        return values;
    }

    /**
     * Updates every row with this ID, both camera and external, and also refreshes startTime;
     * returns the number of rows changed, 0 if the ID has no rows.
     */
    public static int updateSyncDirToken(Context context, String catalogID, long synctoken) {
        Logger.d(TAG, "updateSyncDirToken:" + synctoken);
        String where = Column.CATALOG_ID + "=?";
        String[] whereArgs = {
                catalogID
        };
        ContentValues values = new ContentValues();
        values.put(Column.SYNC_TOKEN, synctoken);
        values.put(Column.STRAT_TIME, System.currentTimeMillis());
        SQLiteDatabase db = getWritableDatabase(context);
        int rows = db.update(TABLE_NAME, values, where, whereArgs);
        Logger.d(TAG, "updateSyncDirToken rows:" + rows);
        return rows;
    }

    public static void updateCameraPath(SQLiteDatabase db) {
        String path = getLocalPathOfDB(db);
        String fixCameraPath = CatalogConstant.LOCAL_PATH_CAMERA_ONLY_DCIM;
        // Build.BRAND is matched exactly and case-sensitively, so only "vivo", "Meizu" and "htc"
        // reach the special cases. Every branch that does not return falls through to the shared
        // update below.
        switch (Build.BRAND) {
            case "vivo":
                // The method stops here only when the stored path is already LOCAL_PATH_XIANGJI
                // and that folder exists.
                if (CatalogConstant.LOCAL_PATH_XIANGJI.equalsIgnoreCase(path)) {
                    Logger.i(TAG, "The default camera path already correct, no need to replace it.");
                    //但是这个还是要判断，如果目录不存在，就算是正确的路径，还是要替换
                    File file = new File(CatalogConstant.LOCAL_PATH_XIANGJI);
                    if (file.exists()) {
                        return;
                    }
                } else {
                    Logger.i(TAG, "The VIVO phone default camera path needs to be fixed.");
                }
                // Falls back to the public DCIM folder when none of the three candidates exists.
                // The first existing candidate wins, tested in the order CAMERA, ONLY_DCIM,
                // XIANGJI.
                File cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                if (new File(CatalogConstant.LOCAL_PATH_CAMERA).exists()) {
                    cameraDir = new File(CatalogConstant.LOCAL_PATH_CAMERA);
                } else if (new File(CatalogConstant.LOCAL_PATH_CAMERA_ONLY_DCIM).exists()) {
                    cameraDir = new File(CatalogConstant.LOCAL_PATH_CAMERA_ONLY_DCIM);
                } else if (new File(CatalogConstant.LOCAL_PATH_XIANGJI).exists()) {
                    cameraDir = new File(CatalogConstant.LOCAL_PATH_XIANGJI);
                }
                fixCameraPath = cameraDir.getAbsolutePath();
                break;
            case "Meizu":
                // Both branches leave fixCameraPath as the DCIM-only path and go on to the update.
                if (ModelAdaptationUtil.compareModel("M6 Note") &&
                        !fixCameraPath.equalsIgnoreCase(path)) {
                    Logger.i(TAG, "The MeiZu M6 Note default camera path needs to be fixed.");
                    break;
                } else {
                    fixCameraPath = CatalogConstant.LOCAL_PATH_CAMERA_ONLY_DCIM;
                    break;
                }
            case "htc":
                // Models under the htc brand other than U-3w break with the DCIM-only path and are
                // updated too.
                if (ModelAdaptationUtil.isHTCU3w()) {
                    fixCameraPath = CatalogConstant.LOCAL_PATH_CAMERA_FOP_HTC_U3W;
                    if (ModelAdaptationUtil.compareModel("HTC U-3w") &&
                            !fixCameraPath.equalsIgnoreCase(path)) {
                        Logger.i(TAG, "The htc U-3w default camera path needs to be fixed.");
                        break;
                    } else {
                        Logger.i(TAG, "updateCameraPath The default camera path already correct, no need to replace it.:" + path);
                        return;
                    }

                }
                break;
            default:
                // The update runs only when LOCAL_PATH_CAMERA is missing and isInXiangJi is false,
                // and it sets the DCIM-only path.
                String videoCatelogPath = CatalogConstant.LOCAL_PATH_CAMERA;
                File videoFile = new File(videoCatelogPath);
                if (ModelAdaptationUtil.isInXiangJi() || videoFile.exists()) {
                    Logger.i(TAG, "updateCameraPath The default camera path already correct, no need to replace it.:" + path);
                    return;
                }
                break;

        }


        String picCatalogID = "00019700101000000043";
        String videoCatalogID = "00019700101000000044";

        Logger.i(TAG, "updateCameraPath backup default path:" + fixCameraPath);

        String externalStoragePath = FileUtil.getSdcardforStorePath();
        if (!"".equals(externalStoragePath)) {
            // Resolved the same way insertRecord resolved the path it stored, so the inequality
            // below matches the stored external rows.
            String realExternalPath = FileUtil.getRealPath(externalStoragePath);
            if (realExternalPath != null) {
                externalStoragePath = realExternalPath;
            }
        }
        // The IS NULL test is needed because in SQL a NULL path compared with <> gives NULL, not
        // true, so rows with no path would otherwise be skipped.
        String notExternal = " AND (" + Column.LOCAL_PATH + " IS NULL OR " + Column.LOCAL_PATH + "<>?)";
        String whereClausePic = Column.CATALOG_ID + "=?" + notExternal;
        String[] whereArgsPic = new String[]{
                picCatalogID, externalStoragePath
        };
        String whereClauseVideo = Column.CATALOG_ID + "=?" + notExternal;
        String[] whereArgsVideo = new String[]{
                videoCatalogID, externalStoragePath
        };

        ContentValues values = new ContentValues();
        values.put(Column.LOCAL_PATH, fixCameraPath);
        // Picture and video both get the same path. Rows holding the external storage path for
        // these IDs are left untouched.
        int rowsPicUpdated = db.update(TABLE_NAME, values, whereClausePic, whereArgsPic);
        int rowsVideoUpdated = db.update(TABLE_NAME, values, whereClauseVideo, whereArgsVideo);
        // The log is written only when both IDs had at least one row changed; the counts are not
        // returned.
        if (rowsPicUpdated > 0 && rowsVideoUpdated > 0) {
            Logger.i(TAG, "Successfully modify the correct camera path for the current phone.");
        }
    }

    public static void updateOldRecord(SQLiteDatabase db, Context context) {
        // Both IDs must already have a row, since isEnabled is called on the looked-up result
        // directly.
        boolean isPicEnabled = getSyncDir(db, "00019700101000000043").isEnabled();
        boolean isVideoEnabled = getSyncDir(db, "00019700101000000044").isEnabled();
        boolean isTotalEnabled = false;
        // The three tests add up to pic OR video: for example, pic on and video off gives true,
        // and only both off gives false.
        if ((isPicEnabled && isVideoEnabled) || (isPicEnabled && !isVideoEnabled)
                || (!isPicEnabled && isVideoEnabled)) {
            isTotalEnabled = true;
        } else if (!isPicEnabled && !isVideoEnabled) {
            isTotalEnabled = false;
        }

        // Deleting before reinserting gives the new camera rows lower _id values than the external
        // rows added after them, which getLocalPathOfDB relies on.
        deleteSyncDir(db, "00019700101000000043");
        deleteSyncDir(db, "00019700101000000044");

        // Every rebuilt row, camera and external, gets the combined flag, so pic and video end up
        // with the same switch state.
        insertRecord(db, "00019700101000000043", CatalogConstant
                .getCatalogName("00019700101000000043"),
                CatalogConstant.LOCAL_PATH_CAMERA, isTotalEnabled);
        insertRecord(db, "00019700101000000044", CatalogConstant
                .getCatalogName("00019700101000000044"),
                CatalogConstant.LOCAL_PATH_CAMERA, isTotalEnabled);
        Logger.d(TAG, "PicEnabled: " + isPicEnabled + " VideoEnabled: " + isVideoEnabled + "TotalEnabled :" +
                isTotalEnabled);
        String externalStoragePathe = FileUtil.getSdcardforStorePath();
        /**插入安全卡开关默认为false*/
        if (!"".equals(externalStoragePathe)) {
            Logger.d(TAG, "externalStoragePathe:" + externalStoragePathe);
            insertRecord(db, "00019700101000000043", CatalogConstant
                            .getCatalogName("00019700101000000043"),
                    externalStoragePathe, isTotalEnabled);
            insertRecord(db, "00019700101000000044", CatalogConstant
                            .getCatalogName("00019700101000000044"),
                    externalStoragePathe, isTotalEnabled);
        }


    }

    // 更新文件的开关信息
    public static int updateSyncDir(Context context, String catalogID,
                                    boolean enabled) {
        // Applies to all rows of the ID; ContentValues binds the boolean as 1 or 0, which
        // cursorToSyncDirInfo reads back.
        Logger.e(TAG, "更新文件的开关信息   updateSyncDir");
        String where = Column.CATALOG_ID + "=?";
        String[] whereArgs = {
                catalogID
        };
        ContentValues values = new ContentValues();
        values.put(Column.ENABLED, enabled);
        values.put(Column.STRAT_TIME, System.currentTimeMillis());

        SQLiteDatabase db = getWritableDatabase(context);
        return db.update(TABLE_NAME, values, where, whereArgs);
    }

    /**
     * Same lookup as the database overload but on a readable database; returns null when no row
     * matches or the query fails.
     */
    public static SyncDirInfo getSyncDir(Context context, String catalogID) {

        SyncDirInfo result = null;
        SQLiteDatabase db = getReadableDatabase(context);
        Cursor cursor = null;
        try {
            String selection = Column.CATALOG_ID + "=?";
            String[] selectionArgs = {catalogID};
            cursor = db.query(TABLE_NAME, ALL_COLUMNS, selection,
                    selectionArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursorToSyncDirInfo(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Deletes the camera and external rows of the ID together and returns how many were removed.
     */
    public static int deleteSyncDir(Context context, String catalogID) {
        String selection = Column.CATALOG_ID + "=?";
        String[] whereArgs = {
                catalogID
        };
        SQLiteDatabase db = getWritableDatabase(context);
        return db.delete(TABLE_NAME, selection, whereArgs);
    }
}
