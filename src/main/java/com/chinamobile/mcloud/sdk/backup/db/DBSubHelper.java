/*
 * Manages a per-subscriber SQLite database whose file name is "SUB_DB" followed by the msisdn, and
 * keeps one shared helper that is replaced whenever a different msisdn is requested. A new
 * database gets the full current schema (four tables plus two sharefileinfo indexes) straight from
 * onCreate. An existing one is moved forward one version at a time: onUpgrade finds methods named
 * upgradeVersionN by reflection and invokes each in ascending order. Any failing or absent step
 * aborts with an IllegalStateException. closeDb closes and drops the shared helper, so the next
 * getInstance opens the database again.
 */
package com.chinamobile.mcloud.sdk.backup.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.chinamobile.mcloud.sdk.backup.util.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DBSubHelper extends SQLiteOpenHelper {
    /**
     * Raising this requires a matching upgradeVersionN method, because onUpgrade looks each step
     * up by name and throws if it is absent; onCreate must also yield the same schema the steps
     * build.
     */
    private static final int DB_VERSION = 5;
    private static final String DB_NAME = "SUB_DB";
    /**
     * Shared instance, replaced by getInstance when the msisdn changes and cleared by closeDb.
     */
    private static DBSubHelper dbHelper;
    /**
     * Compared in getInstance to decide whether the shared helper can be reused.
     */
    private String msisdn;
    private static final String TAG = "DBSubHelper";
    //数据库升级方法名前缀
    private static final String UPGRADE_METHOD_NAME = "upgradeVersion";

    /**
     * Plain "create index" without IF NOT EXISTS fails if the index already exists. It is reached
     * once per database: from onCreate for new files, or from upgradeVersion4 for files older than
     * version 4.
     */
    private void addIndex(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        // Composite index over isfirstshare then shareparentCatalogID, so lookups filtering on
        // isfirstshare (alone or with the parent catalog) can use it.
        db.execSQL(sb.append("create index ").append("index_sharefileinfo_share").append(" on ").append("sharefileinfo").append("( ").append("isfirstshare")
                .append(",").append("shareparentCatalogID").append(") ").toString());
        sb = new StringBuilder();
        db.execSQL(sb.append("create index ").append("index_sharefileinfo_fileID").append(" on ").append("sharefileinfo").append("( ").append("fileID").append(") ")
                .toString());
    }
    /**
     * After this the next getInstance builds and opens a fresh helper even for the same msisdn.
     */
    public static void closeDb(){
        if (dbHelper != null){
            dbHelper.close();
            dbHelper = null ;
        }
    }
    /**
     * Each msisdn gets its own file, so data of different subscribers never share tables.
     */
    @SuppressLint("NewApi")
    private DBSubHelper(Context context, String msisdn) {
        // 启用WAL(Write Ahead Logging)模式
        this(context, DB_NAME + msisdn, null, DB_VERSION);
        this.msisdn = msisdn;
        // getWritableDatabase opens the file here, so creation or upgrade runs inside getInstance,
        // and any upgrade exception surfaces there; WAL is only turned on for API 11 and above.
        if (Build.VERSION.SDK_INT >= 11) {
            getWritableDatabase().enableWriteAheadLogging();
        }
    }

    /**
     * Passes straight to SQLiteOpenHelper and leaves msisdn null, so an instance built this way is
     * never reused by getInstance.
     */
    public DBSubHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Synchronized so two threads cannot both build a helper; a call with another msisdn closes
     * the current helper first. A null msisdn throws at equals.
     */
    public static synchronized DBSubHelper getInstance(Context context, String msisdn) {
        if (dbHelper == null || !msisdn.equals(dbHelper.msisdn)) {
            if (dbHelper != null) {
                dbHelper.close();
            }
            dbHelper = new DBSubHelper(context, msisdn);
        }
        return dbHelper;
    }

    /**
     * Builds the latest schema directly, including the sharefileinfo pricing columns and subItem
     * that version 5 adds, so a new database never runs any upgradeVersionN step.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.d(TAG, "db create.......");
        // 创建下载文件路径记录表
        db.execSQL("CREATE TABLE IF NOT EXISTS DownloadPath_TB (id Text PRIMARY KEY,path Text,digest Text,parentId Text,preview_path Text)");
        db.execSQL("create table sharefileinfo(_id INTEGER primary key autoincrement,"
                + "objId text,"
                + "sharer text,"
                + "parentCatalogID text,"
                + "shareparentCatalogID text,"
                + "fileID text,"
                + "name text,"
                + "updateTime integer,"
                + "size integer,"
                + "bigthumbnailURL text,"
                + "thumbnailURL text,"
                + "digest text,"
                + "localPath text,"
                + "isFileFlag text,"
                + "totalNum integer,"
                + "isfixeddir integer,"
                + "etag integer,"
                + "etagchngflag text,"
                + "isshared text,"
                + "contenttype integer,"
                + "isfirstshare text,"
                + "shareType integer,"
                + "presentHURL text,"
                + "presentLURL text,"
                + "presentURL text,"
                + "transferstate integer,"
                + "role integer,"
                + "path text,"
                + "productId text,"
                + "origDispPrice text,"
                + "payed integer,"
                + "origRealPrice integer,"
                + "discount integer default 100,"
                + "discountDesc text,"
                + "discountBeginTime text,"
                + "discountEndTime text)");
        db.execSQL("create table readflaginfo(_id INTEGER primary key autoincrement," + "fileID text," + "isfirstshare text," + "isread text)");
        db.execSQL("create table subItem(_id INTEGER primary key autoincrement,"
                + "itemId text,"
                + "contentId text,"
                + "itemName text,"
                + "pubAccount text,"
                + "pubAccName text,"
                + "pubAccUrl text,"
                + "subTime text,"
                + "thumbnailURL text,"
                + "bigthumbnailURL text,"
                + "path text,"
                + "contentType integer)");
        addIndex(db);
    }

    /**
     * Example: old 2, new 5 runs upgradeVersion3, upgradeVersion4, upgradeVersion5 in that order,
     * each on the same db.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (LogUtil.isInfoEnabled()){
            LogUtil.i(TAG, "---> db onUpgrade oldVersion="+oldVersion +",newVersion="+newVersion);
        }
        if (newVersion <= oldVersion){
            if (LogUtil.isInfoEnabled()) {
                LogUtil.i(TAG, "---> newVersion <= oldVersion,do not upgrade!");
            }
            return;
        }

        int upgradeVersion = oldVersion + 1;
        Class<?>[] parameterClass = {SQLiteDatabase.class};
        for (; upgradeVersion <= newVersion ; upgradeVersion++){
            if (LogUtil.isInfoEnabled()) {
                LogUtil.i(TAG, "---> upgradeVersion="+upgradeVersion);
            }

            try {
                // getDeclaredMethod only sees methods declared on the runtime class itself, so
                // each step must be declared there under the exact name.
                Method m = this.getClass().getDeclaredMethod(UPGRADE_METHOD_NAME+upgradeVersion,parameterClass);

                if (LogUtil.isInfoEnabled()) {
                    LogUtil.i(TAG,"execute method=" + m.getName());
                }
                m.invoke(this,db);

            } catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                LogUtil.e(TAG,"数据库升级时发生异常!",e);
                // Rethrowing stops further steps; SQLiteOpenHelper runs onUpgrade in a
                // transaction, so the stored version stays unchanged.
                throw new IllegalStateException("upgrade to version " + upgradeVersion + " failed", e);
            }

        }
        if(LogUtil.isInfoEnabled()) {
            LogUtil.i(TAG, "---> upgrade finish!");
        }

    }

    /**
     * 升级到版本2时，增加下载路径表
     */
    protected void upgradeVersion2(SQLiteDatabase db) {
        // Uses IF NOT EXISTS like onCreate, so the statement is harmless if the table already
        // exists.
        db.execSQL("CREATE TABLE IF NOT EXISTS DownloadPath_TB (id Text PRIMARY KEY,path Text,digest Text,parentId Text,preview_path Text)");
    }

    /**
     * No schema change for version 3, but the method must exist or the reflective lookup would
     * abort the upgrade.
     */
    protected void upgradeVersion3(SQLiteDatabase db){

    }

    protected void upgradeVersion4(SQLiteDatabase db) {
        addIndex(db);
    }


    /**
     * Columns are added before subItem is created. subItem has no IF NOT EXISTS, matching
     * onCreate's definition column for column.
     */
    protected void upgradeVersion5(SQLiteDatabase db){
        updatePubAcc(db);
        updatePubFileInfo(db);
        db.execSQL("create table subItem(_id INTEGER primary key autoincrement,"
                + "itemId text,"
                + "contentId text,"
                + "itemName text,"
                + "pubAccount text,"
                + "pubAccName text,"
                + "pubAccUrl text,"
                + "subTime text,"
                + "thumbnailURL text,"
                + "bigthumbnailURL text,"
                + "path text,"
                + "contentType integer)");
    }

     private void updatePubAcc(SQLiteDatabase db){

    }

    /**
     * 分享文件表修改，添加一些字段
     */
    private void updatePubFileInfo(SQLiteDatabase db){
        // SQLite's ALTER TABLE adds one column per statement, so each column gets its own execSQL,
        // reusing the builder after clearing it.
        StringBuilder sb = new StringBuilder();
        sb.append("alter table ").append("sharefileinfo");
        sb.append(" add column ").append("productId");
        sb.append(" text;");
        db.execSQL(sb.toString());

        sb.delete(0,sb.length());
        sb.append("alter table ").append("sharefileinfo");
        sb.append(" add column ").append("origDispPrice");
        sb.append(" text;");
        db.execSQL(sb.toString());

        sb.delete(0,sb.length());
        sb.append("alter table ").append("sharefileinfo");
        sb.append(" add column ").append("payed");
        sb.append(" integer;");
        db.execSQL(sb.toString());


        sb.delete(0,sb.length());
        sb.append("alter table ").append("sharefileinfo");
        sb.append(" add column ").append("origRealPrice");
        sb.append(" integer;");
        db.execSQL(sb.toString());

        sb.delete(0,sb.length());
        sb.append("alter table ").append("sharefileinfo");
        sb.append(" add column ").append("discount");
        // Existing rows receive 100 as their discount, the same default onCreate declares.
        sb.append(" integer default 100;");
        db.execSQL(sb.toString());

        sb.delete(0,sb.length());
        sb.append("alter table ").append("sharefileinfo");
        sb.append(" add column ").append("discountDesc");
        sb.append(" text;");
        db.execSQL(sb.toString());

        sb.delete(0,sb.length());
        sb.append("alter table ").append("sharefileinfo");
        sb.append(" add column ").append("discountBeginTime");
        sb.append(" text;");
        db.execSQL(sb.toString());

        sb.delete(0,sb.length());
        sb.append("alter table ").append("sharefileinfo");
        sb.append(" add column ").append("discountEndTime");
        sb.append(" text;");
        db.execSQL(sb.toString());


    }
}
