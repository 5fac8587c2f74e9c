/*
 * Stores sync-directory rows in a SQLite table, each pairing a cloud catalog ID with a local
 * folder plus a sync token, an enabled flag and a start time. Rows become SyncDirInfo objects
 * through cursorToSyncDirInfo and are written through toContentValues, so both must agree on the
 * Column names and on ENABLED being 1 or 0. The SQLiteDatabase overloads work on a handle the
 * caller already holds, while the Context overloads open their own database through BaseTable.
 * insertDefaultRecords seeds the table, updateOldRecord rebuilds the two camera catalog IDs, and
 * updateCameraPath rewrites only the lowest-id row of each, so insertion order carries meaning.
 */
package com.chinamobile.mcloud.sdk.backup.wechat.db;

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
import com.chinamobile.mcloud.sdk.base.util.FileUtil;
import com.chinamobile.mcloud.sdk.backup.wechat.util.ModelAdaptationUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SyncDirTable extends BaseTable {
    private static final String TAG = SyncDirTable.class.getSimpleName();
    public static final String TABLE_NAME = "syncdir";
    /**
     * Projection used by both getSyncDir overloads; cursorToSyncDirInfo looks columns up by name,
     * so a cursor must contain every name listed here, whatever their order.
     */
    public static final String[] ALL_COLUMNS = {
            Column._ID,
            Column.CATALOG_ID,
            Column.CATALOG_NAME,
            Column.LOCAL_PATH,
            Column.SYNC_TOKEN,
            Column.ENABLED,
            Column.STRAT_TIME,
    };
    /**
     * CATALOG_ID has no unique constraint, so one catalog ID can own several rows, one per local
     * folder. The declared type "long" gives SQLite NUMERIC affinity, which still stores whole
     * numbers as integers.
     */
    public static final String CREATE_SQL = "create table " + TABLE_NAME +
            "(" +
                Column._ID          + " INTEGER primary key autoincrement," +
                Column.CATALOG_ID   + " text," +
                Column.CATALOG_NAME + " text," +
                Column.LOCAL_PATH   + " text," +
                Column.SYNC_TOKEN   + " long," +
                Column.ENABLED      + " integer," +
                Column.STRAT_TIME + " long" +
            ")";

    /**
     * Extending BaseColumns supplies _ID as "_id", the autoincrement key whose order marks which
     * row of a catalog was inserted first.
     */
    interface Column extends BaseColumns {
        String CATALOG_ID = "catalogID";
        String CATALOG_NAME = "catalogName";
        String LOCAL_PATH = "local";
        String SYNC_TOKEN = "syncToken";
        String ENABLED = "enabled";
        String STRAT_TIME = "startTime";
    }

    /**
     * Reads the cursor's current row without moving it; the caller positions the cursor. ENABLED
     * becomes true only for exactly 1, so 0 or any other stored number reads as false.
     */
    private static SyncDirInfo cursorToSyncDirInfo(Cursor cursor) {
        SyncDirInfo syncDirInfo = new SyncDirInfo();
        syncDirInfo.setId(cursor.getLong(cursor.getColumnIndex(Column._ID)));
        syncDirInfo.setCatalogID(cursor.getString(cursor.getColumnIndex(Column.CATALOG_ID)));
        syncDirInfo.setCatalogName(cursor.getString(cursor.getColumnIndex(Column.CATALOG_NAME)));
        syncDirInfo.setLocalPath(cursor.getString(cursor.getColumnIndex(Column.LOCAL_PATH)));
        syncDirInfo.setSyncToken(cursor.getLong(cursor.getColumnIndex(Column.SYNC_TOKEN)));
        long startTime = cursor.getLong(cursor.getColumnIndex(Column.STRAT_TIME));
        syncDirInfo.setStartTime(startTime);
        boolean isOpen = cursor.getInt(cursor.getColumnIndex(Column.ENABLED)) == 1;
        syncDirInfo.setEnabled(isOpen);
        return syncDirInfo;
    }
    // 获取默认的相册拍摄目录
    private static String getLocalCameraPath(Context context, String localCameraPath) {

        // The existence test below uses the passed default path, not the replacement chosen by a
        // branch.
        File camera = new File(localCameraPath);

        // The first device check switches to LOCAL_PATH_XIANGJI only when that folder exists,
        // otherwise it keeps the default; the second check switches unconditionally. On any other
        // device the DCIM-only path is used for one model or when the default folder is missing,
        // e.g. a device matching no check and lacking the default folder gets
        // LOCAL_PATH_CAMERA_ONLY_DCIM.
        if(ModelAdaptationUtil.isVIVO()) {
            String xiangjiPath = CatalogConstant.LOCAL_PATH_XIANGJI;
            if(new File(xiangjiPath).exists()) {
                localCameraPath = xiangjiPath;
            }
        } else if(ModelAdaptationUtil.isHTCU3w()) {
            localCameraPath = CatalogConstant.LOCAL_PATH_CAMERA_FOP_HTC_U3W;
        } else {
            if(ModelAdaptationUtil.isMeiZuM6Note()) {
                localCameraPath = CatalogConstant.LOCAL_PATH_CAMERA_ONLY_DCIM;
            } else if(!camera.exists()) {
                localCameraPath = CatalogConstant.LOCAL_PATH_CAMERA_ONLY_DCIM;
            }
        }

        return localCameraPath;
    }

    private static String getLocalPathOfDB(SQLiteDatabase db) {
        String selection = Column.CATALOG_ID + "=?";
        String[] selectionArgs = {"00019700101000000043"};
        Cursor cursor = null;
        String localPath = "";
        try {
            // A null projection returns every column, and ordering by _ID ascending makes
            // moveToFirst land on the lowest id.
            cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, Column._ID);
            if (cursor != null) {
                // Only the oldest matching row is read, which is the camera row inserted before any
                // SD card row. It returns "" when nothing matches or the query throws.
                if (cursor.moveToFirst()) {
                    localPath = cursor.getString(cursor.getColumnIndex(Column.LOCAL_PATH));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            closeCursor(cursor);
        }
        return localPath;
    }

    /**
     * Opens its own readable database. Without an ORDER BY, when several rows share the catalog ID
     * the row returned is whichever SQLite yields first. Returns null when nothing matches or the
     * query throws.
     */
    public static SyncDirInfo getSyncDir(Context context, String catalogID) {
        SQLiteDatabase db = getReadableDatabase(context);
        String selection = Column.CATALOG_ID + "=?";
        String[] selectionArgs = {catalogID};
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, ALL_COLUMNS, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursorToSyncDirInfo(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Same lookup on a database handle the caller supplies, so updateOldRecord can read while
     * working inside the caller's open database.
     */
    private static SyncDirInfo getSyncDir(SQLiteDatabase db, String catalogID) {
        String selection = Column.CATALOG_ID + "=?";
        String[] selectionArgs = {catalogID};
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, ALL_COLUMNS, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursorToSyncDirInfo(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Always returns a list, empty when the table has no rows or the query fails; if an exception
     * hits mid-loop, rows already added stay in the list.
     */
    public static List<SyncDirInfo> getSyncDirList(Context context) {
        List<SyncDirInfo> syncDirInfoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = queryAll(context, TABLE_NAME);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    syncDirInfoList.add(cursorToSyncDirInfo(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            closeCursor(cursor);
        }
        return syncDirInfoList;
    }

    /**
     * Seeds three rows, all disabled, or five when an SD card path is found. The in-app check
     * overrides whatever getLocalCameraPath picked for the camera folder.
     */
    public static void insertDefaultRecords(SQLiteDatabase db, Context context) {
        String localCalendar = LocalConfigUtil.getString(context, "local_calendar");
        String localCameraPath = getLocalCameraPath(context, CatalogConstant.LOCAL_PATH_CAMERA);
        if (ModelAdaptationUtil.isInXiangJi()) {
            localCameraPath = CatalogConstant.LOCAL_PATH_XIANGJI;
        }
        Logger.i(TAG, "insertDefaultRecords backup default path:" + localCameraPath);
        // The two camera rows go in before the SD card rows so they get lower ids;
        // getLocalPathOfDB and updateCameraPath depend on that order.
        insertRecord(db, "00019700101000000043",
                CatalogConstant.getCatalogName("00019700101000000043"), localCameraPath, false);
        insertRecord(db, "00019700101000000044",
                CatalogConstant.getCatalogName("00019700101000000044"), localCameraPath, false);

        // The calendar row takes its folder from the stored "local_calendar" setting rather than a
        // fixed path.
        insertRecord(db, "00019700101000000049",
                CatalogConstant.getCatalogName("00019700101000000049"), localCalendar, false);

        String FOPSDCardPath = FileUtil.getSdcardforStorePath();
        if (!"".equals(FOPSDCardPath)) {
            insertRecord(db, "00019700101000000043",
                    CatalogConstant.getCatalogName("00019700101000000043"), FOPSDCardPath, false);
            insertRecord(db, "00019700101000000044",
                    CatalogConstant.getCatalogName("00019700101000000044"), FOPSDCardPath, false);
        }
    }

    /**
     * When FileUtil.getRealPath gives a non-null result it replaces the given path. The sync token
     * starts at 0, and the start time is whatever a new SyncDirInfo holds, because toContentValues
     * writes it as is.
     */
    private static void insertRecord(SQLiteDatabase db, String catalogID, String catalogName, String localPath, boolean enabled) {
        String realLocalPath = FileUtil.getRealPath(localPath);
        if (realLocalPath != null) {
            localPath = realLocalPath;
        }
        SyncDirInfo syncDirInfo = new SyncDirInfo();
        syncDirInfo.setCatalogID(catalogID);
        syncDirInfo.setCatalogName(catalogName);
        syncDirInfo.setLocalPath(localPath);
        syncDirInfo.setSyncToken(0l);
        syncDirInfo.setEnabled(enabled);

        ContentValues contentValues = toContentValues(syncDirInfo);
        db.insert(TABLE_NAME, null, contentValues);
    }

    /**
     * The id of the passed SyncDirInfo is not written, so SQLite assigns a fresh autoincrement
     * key. Returns SQLiteDatabase.insert's result: the new row id, or -1 on failure.
     */
    public static long insertSyncDir(Context context, SyncDirInfo syncDirInfo) {
        ContentValues contentValues = toContentValues(syncDirInfo);
        SQLiteDatabase db = getWritableDatabase(context);
        return db.insert(TABLE_NAME, null, contentValues);
    }

    /**
     * Deletes every row with this catalog ID, SD card rows included, and returns how many went.
     */
    private static int deleteSyncDir(SQLiteDatabase db, String catalogID) {
        String whereClause = Column.CATALOG_ID + "=?";
        String[] whereArgs = {catalogID};
        return db.delete(TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * Same delete on a writable database opened from the context.
     */
    public static int deleteSyncDir(Context context, String catalogID) {
        String whereClause = Column.CATALOG_ID + "=?";
        String[] whereArgs = {catalogID};
        SQLiteDatabase db = getWritableDatabase(context);
        return db.delete(TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * Changes every row of the catalog ID at once and stamps STRAT_TIME with the current time; the
     * boolean is stored as 1 or 0, the form cursorToSyncDirInfo reads back. Returns the number of
     * rows changed.
     */
    public static int updateSyncDir(Context context, String catalogID,boolean enabled) {
        Logger.e(TAG,"更新文件的开关信息   updateSyncDir");
        String whereClause = Column.CATALOG_ID + "=?";
        String[] whereArgs = {catalogID};
        ContentValues contentValues = new ContentValues();
        contentValues.put(Column.ENABLED, enabled);

        contentValues.put(Column.STRAT_TIME,System.currentTimeMillis());
        SQLiteDatabase db = getWritableDatabase(context);
        return db.update(TABLE_NAME, contentValues, whereClause, whereArgs);
    }

    /**
     * Also resets STRAT_TIME to now on every row of the catalog ID; 0 rows changed means no row
     * has that ID.
     */
    public static int updateSyncDirToken(Context context, String catalogID, long syncToken) {
        Logger.d(TAG, "updateSyncDirToken:" + syncToken);
        String whereClause = Column.CATALOG_ID + "=?";
        String[] whereArgs = {catalogID};
        ContentValues contentValues = new ContentValues();
        contentValues.put(Column.SYNC_TOKEN, syncToken);
        contentValues.put(Column.STRAT_TIME,System.currentTimeMillis());
        SQLiteDatabase db = getWritableDatabase(context);
        int rows = db.update(TABLE_NAME, contentValues, whereClause, whereArgs);
        Logger.d(TAG, "updateSyncDirToken rows:" + rows);
        return rows;
    }

    private static ContentValues toContentValues(SyncDirInfo syncDirInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Column.CATALOG_ID, syncDirInfo.getCatalogID());
        contentValues.put(Column.CATALOG_NAME, syncDirInfo.getCatalogName());
        contentValues.put(Column.LOCAL_PATH, syncDirInfo.getLocalPath());
        contentValues.put(Column.SYNC_TOKEN, syncDirInfo.getSyncToken());
        // Converts the flag to 1 or 0 to match the check in cursorToSyncDirInfo.
        contentValues.put(Column.ENABLED, syncDirInfo.isEnabled()?1:0);
        contentValues.put(Column.STRAT_TIME, syncDirInfo.getStartTime());
        return contentValues;
    }

    /**
     * Merges the two camera catalog flags, read from the first row of each ID, into one value,
     * then deletes all rows of both IDs and reinserts them with that value. The camera rows are
     * inserted before the SD card rows, keeping the lowest-id camera row in front. The rebuilt
     * rows use LOCAL_PATH_CAMERA directly, without the device adjustments of getLocalCameraPath.
     */
    public static void updateOldRecord(SQLiteDatabase db, Context context) {
        SyncDirInfo catalogCamera = getSyncDir(db, "00019700101000000043");
        SyncDirInfo calalogCameraVideo = getSyncDir(db, "00019700101000000044");
        boolean PicEnabled = catalogCamera.isEnabled();
        boolean VideoEnabled = calalogCameraVideo.isEnabled();
        boolean TotalEnabled = false;
        // The three cases together make TotalEnabled true when either flag is true: picture on and
        // video off gives true, and only both off gives false.
        if((PicEnabled && VideoEnabled) ||(PicEnabled && !VideoEnabled) || (!PicEnabled && VideoEnabled)) {
            TotalEnabled = true;
        } else {
            TotalEnabled = false;
        }
        deleteSyncDir(db, "00019700101000000043");
        deleteSyncDir(db, "00019700101000000044");
        insertRecord(db, "00019700101000000043",
                CatalogConstant.getCatalogName("00019700101000000043"), CatalogConstant.LOCAL_PATH_CAMERA, TotalEnabled);
        insertRecord(db, "00019700101000000044",
                CatalogConstant.getCatalogName("00019700101000000044"), CatalogConstant.LOCAL_PATH_CAMERA, TotalEnabled);

        Logger.d(TAG,"PicEnabled: "+PicEnabled+" VideoEnabled: "+VideoEnabled+"TotalEnabled :"+TotalEnabled);

        //增加FOP的SD卡扫描
        String FOPSDCardPath = FileUtil.getSdcardforStorePath();
        if (!"".equals(FOPSDCardPath)) {
            Logger.d(TAG,"externalStoragePathe:"+FOPSDCardPath);
            insertRecord(db, "00019700101000000043",
                    CatalogConstant.getCatalogName("00019700101000000043"), FOPSDCardPath, TotalEnabled);
            insertRecord(db, "00019700101000000044",
                    CatalogConstant.getCatalogName("00019700101000000044"), FOPSDCardPath, TotalEnabled);
        }
    }

    /**
     * Picks a camera folder for the device brand and, unless a branch returns early, writes it
     * into the lowest-id row of both camera catalog IDs. Any early return leaves the table as it
     * was. The starting value LOCAL_PATH_CAMERA_ONLY_DCIM is what remains when a branch does not
     * replace it.
     */
    public static void updateCameraPath(SQLiteDatabase db) {
        String localPathInDB = getLocalPathOfDB(db);
        String localCameraPath = CatalogConstant.LOCAL_PATH_CAMERA_ONLY_DCIM;
        File camera = new File(CatalogConstant.LOCAL_PATH_CAMERA);
        String deviceName = Build.BRAND;
        // Build.BRAND is compared case-sensitively against exact strings, so any other spelling
        // falls to the default case.
        switch (deviceName) {
            case "Meizu":
                if (ModelAdaptationUtil.compareModel("M6 Note")) {
                    if (!localCameraPath.equalsIgnoreCase(localPathInDB)) {
                        Logger.i(TAG, "The MeiZu M6 Note default camera path needs to be fixed.");
                    } else {
                        localCameraPath = CatalogConstant.LOCAL_PATH_CAMERA_ONLY_DCIM;
                    }
                } else {
                    localCameraPath = CatalogConstant.LOCAL_PATH_CAMERA_ONLY_DCIM;
                }
                break;
            case "vivo":
                // An early return happens only when the stored path already equals
                // LOCAL_PATH_XIANGJI, ignoring case, and that folder exists; otherwise the probe
                // below runs.
                if (CatalogConstant.LOCAL_PATH_XIANGJI.equalsIgnoreCase(localPathInDB)) {
                    Logger.i(TAG, "The default camera path already correct, no need to replace it.");
                    if (new File(CatalogConstant.LOCAL_PATH_XIANGJI).exists()) {
                        return;
                    }
                } else {

                    String vivoPath = CatalogConstant.LOCAL_PATH_XIANGJI;
                    Logger.i(TAG, "The VIVO phone default camera path needs to be fixed.");
                }
                // Probes folders in order: LOCAL_PATH_CAMERA, then the DCIM-only path, then
                // LOCAL_PATH_XIANGJI, keeping the first that exists. If none exists, the public
                // DCIM directory is used.
                File vivoCamera = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                if (new File(CatalogConstant.LOCAL_PATH_CAMERA).exists()) {
                    vivoCamera = new File(CatalogConstant.LOCAL_PATH_CAMERA);
                } else if (new File(CatalogConstant.LOCAL_PATH_CAMERA_ONLY_DCIM).exists()) {
                    vivoCamera = new File(CatalogConstant.LOCAL_PATH_CAMERA_ONLY_DCIM);
                } else if (new File(CatalogConstant.LOCAL_PATH_XIANGJI).exists()) {
                    vivoCamera = new File(CatalogConstant.LOCAL_PATH_XIANGJI);
                }
                localCameraPath = vivoCamera.getAbsolutePath();
                break;
            case "htc":
                // For the matching model the table is updated only when the stored path differs,
                // ignoring case, from LOCAL_PATH_CAMERA_FOP_HTC_U3W; other models of this brand
                // skip this block and are updated with the DCIM-only path.
                if (ModelAdaptationUtil.isHTCU3w()) {
                    localCameraPath = CatalogConstant.LOCAL_PATH_CAMERA_FOP_HTC_U3W;
                    if (ModelAdaptationUtil.compareModel("HTC U-3w") && !localCameraPath.equalsIgnoreCase(localPathInDB)) {
                        Logger.i(TAG, "The htc U-3w default camera path needs to be fixed.");
                    } else {
                        Logger.i(TAG, "updateCameraPath The default camera path already correct, no need to replace it.:"+localPathInDB);
                        return;
                    }
                    break;
                }
                break;
            default:
                // The update runs only outside the in-app check and when LOCAL_PATH_CAMERA does
                // not exist; in every other case the method returns without writing.
                if (!ModelAdaptationUtil.isInXiangJi() && !camera.exists()) {
                    localCameraPath = CatalogConstant.LOCAL_PATH_CAMERA_ONLY_DCIM;
                } else {
                    Logger.i(TAG, "updateCameraPath The default camera path already correct, no need to replace it.:"+localPathInDB);
                    return;
                }
                break;
        }
        // The subquery restricts each update to the smallest _ID of the given catalog ID. Example:
        // rows with ids 1 (camera folder) and 4 (SD card) for one ID give MIN = 1, so only row 1
        // changes.
        String whereClause = Column._ID + "=(SELECT MIN(" + Column._ID + ") FROM " + TABLE_NAME
                + " WHERE " + Column.CATALOG_ID + "=?)";
        String[] whereArgs = {"00019700101000000043"};
        String[] whereArgsVideo = {"00019700101000000044"};
        Logger.i(TAG, "updateCameraPath backup default path:" + localCameraPath);
        ContentValues contentValues = new ContentValues();
        contentValues.put(Column.LOCAL_PATH, localCameraPath);
        // These updates set the path only on the oldest row of each ID, leaving SD card rows as
        // they are. Success is logged only when both IDs changed at least one row.
        int imageRowCount = db.update(TABLE_NAME, contentValues, whereClause, whereArgs);
        int videoRowCount = db.update(TABLE_NAME, contentValues, whereClause, whereArgsVideo);
        if (imageRowCount > 0 && videoRowCount > 0) {
            Logger.i(TAG, "Successfully modify the correct camera path for the current phone.");
        }
    }
}
