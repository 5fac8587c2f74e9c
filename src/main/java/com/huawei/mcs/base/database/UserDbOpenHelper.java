/*
 * Opens the per-user SDK database and builds or migrates its tables. On first open, onCreate hands
 * the schema XML to the shared UpgradeDbUtil, which creates the tables and reports success; a
 * false result or any exception becomes an SQLiteException, so the open fails. On a later open at
 * a higher version, onUpgrade first runs the fixed SQL steps owed by each older version, then lets
 * UpgradeDbUtil reconcile the tables against the same schema XML. Both callbacks read the static
 * tableManager, which each constructor sets before any database is opened.
 */
package com.huawei.mcs.base.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.mcs.base.db.schema.FolderPresetSchema;
import com.huawei.mcs.base.db.schema.TransListSchema;
import com.huawei.mcs.base.db.schema.UploadTaskSchema;
import com.huawei.tep.utils.LogUtil2;

/**
 * SQLiteOpenHelper calls onCreate for a file with no stored version and onUpgrade when the stored
 * version is lower than the one passed to the super constructor. It runs each of them inside a
 * transaction it manages, so an exception rolls back the schema change and leaves the stored
 * version unchanged.
 */
public class UserDbOpenHelper extends SQLiteOpenHelper {
    // Table definitions used to create and upgrade the per-user database
    private static String schemaXml = "<?xml version='1.0' encoding='utf-8'?><database version='1.2' name='sdk' dataPath='db'><table name='dbVer'><field name='_ID' type='INTEGER' obligatory='PRIMARY KEY AUTOINCREMENT' /><field name='dbVer' type='TEXT' obligatory='' /><field name='desc' type='TEXT' obligatory=' NOT NULL DEFAULT XX' /></table><table name='HiCloudSdkFileCache'><field name='_id' type='INTEGER' obligatory=' PRIMARY KEY AUTOINCREMENT' /><field name='contentID' type='TEXT' obligatory='' /><field name='parentCatalogID' type='TEXT' obligatory='' /><field name='contentName' type='TEXT' obligatory='' /><field name='contentSort' type='TEXT' obligatory='' /><field name='contentSize' type='INTEGER' obligatory='' /><field name='contentType' type='INTEGER' obligatory='' /><field name='thumbnailURL' type='TEXT' obligatory='' /><field name='updateTime' type='TEXT' obligatory='' /><field name='uploadTime' type='TEXT' obligatory='' /><field name='digest' type='TEXT' obligatory='' /><field name='fileEtag' type='TEXT' obligatory='' /><field name='fileVersion' type='TEXT' obligatory='' /><field name='remoteFullpath' type='TEXT' obligatory='' /><field name='Reserver1' type='TEXT' obligatory='' /><field name='Reserver2' type='TEXT' obligatory='' /><field name='Reserver3' type='TEXT' obligatory='' /><field name='Reserver4' type='TEXT' obligatory='' /><field name='Reserver5' type='TEXT' obligatory='' /><field name='Reserver6' type='TEXT' obligatory='' /><field name='Reserver7' type='TEXT' obligatory='' /><field name='Reserver8' type='TEXT' obligatory='' /><field name='Reserver9' type='TEXT' obligatory='' /></table><table name='HiCloudSdkFolderCache'><field name='_id' type='INTEGER' obligatory=' PRIMARY KEY AUTOINCREMENT' /><field name='catalogID' type='TEXT' obligatory='' /><field name='parentCatalogID' type='TEXT' obligatory='' /><field name='sysFlag' type='INTEGER' obligatory='' /><field name='catalogName' type='TEXT' obligatory='' /><field name='catalogSort' type='TEXT' obligatory='' /><field name='catalogType' type='INTEGER' obligatory='' /><field name='createTime' type='TEXT' obligatory='' /><field name='updateTime' type='TEXT' obligatory='' /><field name='catalogLevel' type='INTEGER' obligatory='' /><field name='dirEtag' type='TEXT' obligatory='' /><field name='syncToken' type='TEXT' obligatory='' /><field name='localUpdateTime' type='TEXT' obligatory='' /><field name='dirEtagOld' type='TEXT' obligatory='' /><field name='remoteFullpath' type='TEXT' obligatory='' /></table><table name='HiCloudSdkUploadTask'><field name='_id' type='INTEGER' obligatory=' PRIMARY KEY AUTOINCREMENT' /><field name='type' type='INTEGER' obligatory='' /><field name='remotePath' type='TEXT' obligatory='' /><field name='remoteUrl' type='TEXT' obligatory='' /><field name='localPath' type='TEXT' obligatory='' /><field name='contentID' type='TEXT' obligatory='' /><field name='parentCatalogID' type='TEXT' obligatory='' /><field name='taskID' type='TEXT' obligatory='' /><field name='contentName' type='TEXT' obligatory='' /><field name='contentSuffix' type='TEXT' obligatory='' /><field name='size' type='INTEGER' obligatory='' /><field name='etag' type='TEXT' obligatory='' /><field name='fileVersion' type='TEXT' obligatory='' /><field name='digest' type='TEXT' obligatory='' /><field name='createTime' type='TEXT' obligatory='' /><field name='clearTime' type='TEXT' obligatory='' /><field name='group_id' type='TEXT' obligatory='' /><field name='group_path' type='TEXT' obligatory='' /><field name='state' type='INTEGER' obligatory='' /></table><table name='HiCloudSdkTransList'><field name='_id' type='INTEGER' obligatory=' PRIMARY KEY AUTOINCREMENT' /><field name='type' type='INTEGER' obligatory='' /><field name='remotePath' type='TEXT' obligatory='' /><field name='remoteUrl' type='TEXT' obligatory='' /><field name='localPath' type='TEXT' obligatory='' /><field name='contentID' type='TEXT' obligatory='' /><field name='parentCatalogID' type='TEXT' obligatory='' /><field name='taskID' type='TEXT' obligatory='' /><field name='contentName' type='TEXT' obligatory='' /><field name='contentSuffix' type='TEXT' obligatory='' /><field name='size' type='INTEGER' obligatory='' /><field name='etag' type='TEXT' obligatory='' /><field name='fileVersion' type='TEXT' obligatory='' /><field name='digest' type='TEXT' obligatory='' /><field name='createTime' type='TEXT' obligatory='' /><field name='clearTime' type='TEXT' obligatory='' /><field name='state' type='INTEGER' obligatory='' /><field name='URLExpireTime' type='TEXT' obligatory='' /><field name='transID' type='TEXT' obligatory='' /><field name='batchID' type='TEXT' obligatory='' /><field name='transSize' type='INTEGER' obligatory='' /><field name='pauseTime' type='TEXT' obligatory='' /><field name='resumeTime' type='TEXT' obligatory='' /><field name='finishTime' type='TEXT' obligatory='' /><field name='queneOrder' type='INTEGER' obligatory='' /><field name='mode' type='INTEGER' obligatory='' /><field name='param' type='TEXT' obligatory='' /><field name='localThumbPath' type='TEXT' obligatory='' /><field name='fullPathInID' type='TEXT' obligatory='' /><field name='shareParentID' type='TEXT' obligatory='' /><field name='Reserver1' type='TEXT' obligatory='' /><field name='Reserver2' type='TEXT' obligatory='' /><field name='Reserver3' type='TEXT' obligatory='' /><field name='Reserver4' type='TEXT' obligatory='' /><field name='Reserver5' type='TEXT' obligatory='' /><field name='Reserver6' type='TEXT' obligatory='' /><field name='Reserver7' type='TEXT' obligatory='' /><field name='Reserver8' type='TEXT' obligatory='' /><field name='Reserver9' type='TEXT' obligatory='' /></table><table name='HiCloudSdkTransListCust'><field name='_id' type='INTEGER' obligatory=' PRIMARY KEY AUTOINCREMENT' /><field name='TransID' type='TEXT' obligatory='' /><field name='BatchID' type='TEXT' obligatory='' /><field name='Type' type='INTEGER' obligatory='' /><field name='Mode' type='INTEGER' obligatory='' /><field name='ContentID' type='TEXT' obligatory='' /><field name='ContentName' type='TEXT' obligatory='' /><field name='ContentType' type='TEXT' obligatory='' /><field name='Space' type='TEXT' obligatory='' /><field name='autoFlag' type='INTEGER' obligatory='' /><field name='extInfo' type='TEXT' obligatory='' /><field name='Reserver1' type='TEXT' obligatory='' /><field name='Reserver2' type='TEXT' obligatory='' /><field name='Reserver3' type='TEXT' obligatory='' /><field name='Reserver4' type='TEXT' obligatory='' /><field name='Reserver5' type='TEXT' obligatory='' /><field name='Reserver6' type='TEXT' obligatory='' /><field name='Reserver7' type='TEXT' obligatory='' /><field name='Reserver8' type='TEXT' obligatory='' /><field name='Reserver9' type='TEXT' obligatory='' /></table><table name='ContactSyncTable'><field name='_id' type='INTEGER' obligatory=' PRIMARY KEY AUTOINCREMENT' /><field name='localcid' type='TEXT' obligatory='' /><field name='servercid' type='TEXT' obligatory='' /><field name='phonenumber' type='TEXT' obligatory='' /></table><table name='HiCloudSdkFolderPreset'><field name='_id' type='INTEGER' obligatory=' PRIMARY KEY AUTOINCREMENT' /><field name='PresetID' type='TEXT' obligatory='' /><field name='CatalogID' type='TEXT' obligatory='' /><field name='ParentCatalogID' type='TEXT' obligatory='' /><field name='SysFlag' type='INTEGER' obligatory='' /><field name='CatalogName' type='TEXT' obligatory='' /><field name='CatalogType' type='INTEGER' obligatory='' /><field name='CatalogLevel' type='INTEGER' obligatory='' /></table></database>";
    /**
     * Static, so every helper instance shares it, and each constructor call replaces it with what
     * UpgradeDbUtil.getInstance returns for that context; onCreate and onUpgrade use whichever
     * value is current when they run.
     */
    private static UpgradeDbUtil tableManager;

    /**
     * Builds the file name around dbname and fixes the schema version at 4; for example, dbname
     * "abc" opens "sdkUser_abc.db", and a file stored at version 1, 2 or 3 is passed to onUpgrade
     * with newVersion 4.
     */
    public UserDbOpenHelper(Context context, String dbname) {
        this(context, "sdkUser_" + dbname + ".db", null, 4);
        tableManager = UpgradeDbUtil.getInstance(context);
    }

    /**
     * Passes name, cursor factory and version straight to SQLiteOpenHelper; the file is not opened
     * here but on the first getReadableDatabase or getWritableDatabase call, which is when
     * onCreate or onUpgrade run.
     */
    public UserDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        tableManager = UpgradeDbUtil.getInstance(context);
    }

    /**
     * Runs once, for a file that has no tables yet; createTable receives the whole schema XML, so
     * a new file gets its full table set in one step and onUpgrade is not called for it.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        LogUtil2.info("UserDBOpenHelper", "Start onCreate!");
        // A failure here fails the open, so the database is not marked as created without its
        // tables; callers get the SQLiteException their open already handles.
        boolean created = false;
        try {
            // An exception skips this assignment and leaves created false, so a false return and a
            // thrown error both reach the throw below.
            created = tableManager.createTable(schemaXml, db);
        } catch (Exception e) {
            LogUtil2.info("UserDBOpenHelper", "Create table encounter Exception : ", e);
        }
        if (!created) {
            throw new SQLiteException("Create table failed");
        }
        // Reached only after createTable returned true, still inside the creation transaction, so
        // any work put in onPostCreate commits or rolls back together with the tables.
        onPostCreate(db);
    }

    /**
     * The steps are cumulative by old version: each block runs for every file older than its
     * threshold, in ascending order. For example, oldVersion 1 runs the extInfo step, then the
     * folder preset table and both group columns, then upgradeTable, while oldVersion 3 runs only
     * upgradeTable. An exception from any execSQL propagates, the helper's transaction undoes
     * every step, and the file stays at its old version for the next open to retry.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil2.info("UserDBOpenHelper", "Start onUpgrade!");
        if (oldVersion < 2) {
            // Runs only for files created at version 1.
            db.execSQL(TransListSchema.addExtInfoColumnSql.toString());
        }
        if (oldVersion < 3) {
            // Files below version 3 get the folder preset table and both group columns on the
            // upload task table together, before the schema-wide step.
            db.execSQL(FolderPresetSchema.createSql.toString());
            db.execSQL(UploadTaskSchema.addGroupIdColumnSql.toString());
            db.execSQL(UploadTaskSchema.addGroupPathColumnSql.toString());
        }
        // Runs on every upgrade, whatever oldVersion is, with the schema version string "1.2". The
        // file's numeric version still becomes newVersion, which the helper sets after this method
        // returns.
        tableManager.upgradeTable(schemaXml, db, "1.2");
    }

    /**
     * Empty hook called from onCreate after the tables exist; being private, it can only be filled
     * in within this class.
     */
    private void onPostCreate(SQLiteDatabase db) {
    }
}
