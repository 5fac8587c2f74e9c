/*
 * Creates and migrates the per-account sync database. onCreate builds the current schema of four
 * tables and seeds syncdir. onUpgrade steps from the stored version to DB_VERSION one version at a
 * time, calling an upgradeVersionN method by reflection for each step. Each step assumes the
 * earlier ones ran, so an upgraded schema ends up matching what onCreate builds directly.
 */
package com.chinamobile.mcloud.sdk.backup.wechat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();
    /**
     * Raising this runs every upgradeVersionN above the stored version, so a new step needs a
     * method named upgradeVersion followed by its number.
     */
    private static final int DB_VERSION = 7;
    private Context mContext;
    private static final String UPGRADE_METHOD_NAME = "upgradeVersion";

    /**
     * 构造函数，创建一个数据库
     *
     * @param context 上下文
     * @param name    数据库名字
     */
    public DatabaseHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
        // Must be assigned before the database is opened below, because opening a new database
        // runs onCreate, which passes mContext to SyncDirTable.insertDefaultRecords.
        mContext = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Opening here makes onCreate or onUpgrade run during construction rather than on the
            // first query.
            getWritableDatabase().enableWriteAheadLogging();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Already includes startTime, so a freshly created database does not need upgradeVersion4.
        db.execSQL("create table syncdir(_id INTEGER primary key autoincrement,catalogID text,catalogName text,local text,syncToken long,enabled integer,startTime long)");
        SyncDirTable.insertDefaultRecords(db, mContext);
        db.execSQL("create table synctask(_id INTEGER primary key autoincrement,taskID text,taskType integer,filePath text,digest text,createTime integer)");
        db.execSQL(LocalFileTable.CREATE_SQL);
        db.execSQL("create table cloud_file(_id INTEGER primary key autoincrement,content_id text,update_time text,digest text,file_version integer,root_catalog_id text,big_pic_url text,name text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (newVersion <= oldVersion) {
            return;
        }
        // Parameter signature every upgradeVersionN must have for getDeclaredMethod to find it.
        Class[] cs = {SQLiteDatabase.class};
        // 依次调用每个版本对应的升级方法，缺少的版本方法只记录日志后继续
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            try {
                // Example: going from 3 to 7 calls upgradeVersion4, 5, 6 and 7 in that order.
                Method method = getClass().getDeclaredMethod(
                        UPGRADE_METHOD_NAME + version, cs);
                // An exception thrown inside a step arrives wrapped in InvocationTargetException
                // and is logged like the others, so later steps still run on a partly migrated
                // schema.
                method.invoke(this, db);
            } catch (SecurityException | NoSuchMethodException
                    | IllegalArgumentException | IllegalAccessException
                    | InvocationTargetException e) {
                Logger.e(TAG, "数据库升级时发生异常!", e);
            }
        }
    }

    protected void upgradeVersion4(SQLiteDatabase db) {
        {
            final String LEFT = "alter table ";
            StringBuilder addColumn = new StringBuilder().append(LEFT)
                    .append("syncdir").append(" add column ")
                    .append("startTime").append(" long");
            db.execSQL(addColumn.toString());
        }
    }

    protected void upgradeVersion5(SQLiteDatabase db) {
        SyncDirTable.updateOldRecord(db, mContext);
    }

    protected void upgradeVersion6(SQLiteDatabase db) {
        {
            final String LEFT = "alter table ";
            // Adds the two columns that CREATE_SQL already declares. Rows that existed before hold
            // NULL in them because no default is given here, and cursor getInt reads that NULL as
            // 0.
            StringBuilder addColumn = new StringBuilder().append(LEFT)
                    .append(LocalFileTable.TABLE_NAME).append(" add column ")
                    .append(LocalFileTable.Column.FILE_TYPE).append(" integer");
            db.execSQL(addColumn.toString());
            addColumn = new StringBuilder().append(LEFT)
                    .append(LocalFileTable.TABLE_NAME).append(" add column ")
                    .append(LocalFileTable.Column.FILE_STATUS).append(" integer");
            db.execSQL(addColumn.toString());
        }
    }

    protected void upgradeVersion7(SQLiteDatabase db) {
        SyncDirTable.updateCameraPath(db);
    }
}
