/*
 * Keeps an SQLite database's tables in step with an XML schema. On first creation it builds every
 * table the schema lists and writes the schema version and schema string into the dbVer table. On
 * upgrade it reads the stored dbVer row and compares the caller's version string with the stored
 * one. When they differ, it parses the new and old schemas, collects the tables and columns that
 * appear only in the new one, and runs CREATE TABLE or ALTER TABLE ADD COLUMN for each. It then
 * updates or inserts the dbVer row. With no dbVer row, version "1.0" and the embedded XML_ROOT
 * schema stand in as the old state.
 */
package com.huawei.mcs.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.mcs.base.database.Schema.DatabaseSchema;
import com.huawei.mcs.base.database.Schema.DatabaseSchema.FieldSchema;
import com.huawei.mcs.base.database.Schema.DatabaseSchema.TableSchema;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库升级工具类：
 * <p/>
 * <p>
 * (1)创建数据库
 * <p/>
 * <p>
 * (2)如果dbVer表中记录的版本与新的版本不同，则对现有数据库进行升级。 包括新增表和新增字段
 * <p/>
 * <bold>注意：</bold> 如果现有数据库里面有某一张表，而要删除的话，这里的持久化框架不处理。
 */
public class UpgradeDbUtil {

    /**
     * Set only by the first getInstance call; contexts passed to later calls are ignored, and
     * upgradeTable passes this same value back into getInstance.
     */
    private static Context appContext = null;

    /**
     * Lazily created shared instance; creation and the appContext write both happen inside the
     * synchronized getInstance.
     */
    private static UpgradeDbUtil instance = null;

    /**
     * Table holding the single schema-version row read by queryDbVer and written by insertDbVer
     * and updateDbVer.
     */
    private static final String META_DATA_TABLE_NAME = "dbVer";

    /**
     * Row key of the dbVer row; updateDbVer uses it in its WHERE clause, and toContentValues never
     * writes it.
     */
    private static final String META_DATA_COLUMN_NAME_ID = "_ID";

    /**
     * Column holding the schema version label; it shares its name with the table itself.
     */
    private static final String META_DATA_COLUMN_NAME_CODE = "dbVer";

    /**
     * Column holding the schema string that was passed to the parser when this version was
     * recorded, so a later upgrade can parse it again as the old schema.
     */
    private static final String META_DATA_COLUMN_NAME_VALUE = "desc";

    /**
     * The SQL fragments below are joined with plain string appends, so table names, field names,
     * types and constraint text from the schema go into the SQL unquoted.
     */
    private static final String TEP_SDK_CREATE_TABLE = "CREATE TABLE ";

    private static final String TEP_SDK_ALTER_TABLE = "ALTER TABLE ";

    private static final String TEP_SDK_ADD = " ADD COLUMN ";

    private static final String SPACE = " ";

    private static final String COMMA = ", ";

    /**
     * Closes both the column list opened by " ( " and the statement; it is appended only after the
     * last field.
     */
    private static final String END = ");";

    /**
     * Version assumed when dbVer has no row or cannot be read; it pairs with XML_ROOT as the old
     * schema.
     */
    private static final String DB_DEFAULT_VERSION = "1.0";

    /**
     * 没有版本记录时使用的最初的schema
     */
    private static final String XML_ROOT = "<?xml version='1.0' encoding='utf-8'?><database version='1.0' name='sdk' dataPath='db'><table name='HiCloudSdkFileCache'><field name='_id' type='INTEGER' obligatory=' PRIMARY KEY AUTOINCREMENT' /><field name='contentID' type='TEXT' obligatory='' /><field name='parentCatalogID' type='TEXT' obligatory='' /><field name='contentName' type='TEXT' obligatory='' /><field name='contentSort' type='TEXT' obligatory='' /><field name='contentSize' type='INTEGER' obligatory='' /><field name='contentType' type='INTEGER' obligatory='' /><field name='thumbnailURL' type='TEXT' obligatory='' /><field name='updateTime' type='TEXT' obligatory='' /><field name='uploadTime' type='TEXT' obligatory='' /><field name='digest' type='TEXT' obligatory='' /><field name='fileEtag' type='TEXT' obligatory='' /><field name='fileVersion' type='TEXT' obligatory='' /><field name='remoteFullpath' type='TEXT' obligatory='' /></table><table name='HiCloudSdkFolderCache'><field name='_id' type='INTEGER' obligatory=' PRIMARY KEY AUTOINCREMENT' /><field name='catalogID' type='TEXT' obligatory='' /><field name='parentCatalogID' type='TEXT' obligatory='' /><field name='sysFlag' type='INTEGER' obligatory='' /><field name='catalogName' type='TEXT' obligatory='' /><field name='catalogSort' type='TEXT' obligatory='' /><field name='catalogType' type='INTEGER' obligatory='' /><field name='createTime' type='TEXT' obligatory='' /><field name='updateTime' type='TEXT' obligatory='' /><field name='catalogLevel' type='INTEGER' obligatory='' /><field name='dirEtag' type='TEXT' obligatory='' /><field name='syncToken' type='TEXT' obligatory='' /><field name='localUpdateTime' type='TEXT' obligatory='' /><field name='dirEtagOld' type='TEXT' obligatory='' /><field name='remoteFullpath' type='TEXT' obligatory='' /></table><table name='HiCloudSdkUploadTask'><field name='_id' type='INTEGER' obligatory=' PRIMARY KEY AUTOINCREMENT' /><field name='type' type='INTEGER' obligatory='' /><field name='remotePath' type='TEXT' obligatory='' /><field name='remoteUrl' type='TEXT' obligatory='' /><field name='localPath' type='TEXT' obligatory='' /><field name='contentID' type='TEXT' obligatory='' /><field name='parentCatalogID' type='TEXT' obligatory='' /><field name='taskID' type='TEXT' obligatory='' /><field name='contentName' type='TEXT' obligatory='' /><field name='contentSuffix' type='TEXT' obligatory='' /><field name='size' type='INTEGER' obligatory='' /><field name='etag' type='TEXT' obligatory='' /><field name='fileVersion' type='TEXT' obligatory='' /><field name='digest' type='TEXT' obligatory='' /><field name='createTime' type='TEXT' obligatory='' /><field name='clearTime' type='TEXT' obligatory='' /><field name='state' type='INTEGER' obligatory='' /></table><table name='HiCloudSdkTransList'><field name='_id' type='INTEGER' obligatory=' PRIMARY KEY AUTOINCREMENT' /><field name='type' type='INTEGER' obligatory='' /><field name='remotePath' type='TEXT' obligatory='' /><field name='remoteUrl' type='TEXT' obligatory='' /><field name='localPath' type='TEXT' obligatory='' /><field name='contentID' type='TEXT' obligatory='' /><field name='parentCatalogID' type='TEXT' obligatory='' /><field name='taskID' type='TEXT' obligatory='' /><field name='contentName' type='TEXT' obligatory='' /><field name='contentSuffix' type='TEXT' obligatory='' /><field name='size' type='INTEGER' obligatory='' /><field name='etag' type='TEXT' obligatory='' /><field name='fileVersion' type='TEXT' obligatory='' /><field name='digest' type='TEXT' obligatory='' /><field name='createTime' type='TEXT' obligatory='' /><field name='clearTime' type='TEXT' obligatory='' /><field name='state' type='INTEGER' obligatory='' /><field name='URLExpireTime' type='TEXT' obligatory='' /><field name='transID' type='TEXT' obligatory='' /><field name='batchID' type='TEXT' obligatory='' /><field name='transSize' type='INTEGER' obligatory='' /><field name='pauseTime' type='TEXT' obligatory='' /><field name='resumeTime' type='TEXT' obligatory='' /><field name='finishTime' type='TEXT' obligatory='' /><field name='queneOrder' type='INTEGER' obligatory='' /><field name='mode' type='INTEGER' obligatory='' /><field name='param' type='TEXT' obligatory='' /><field name='localThumbPath' type='TEXT' obligatory='' /><field name='fullPathInID' type='TEXT' obligatory='' /><field name='shareParentID' type='TEXT' obligatory='' /></table><table name='HiCloudSdkTransListCust'><field name='_id' type='INTEGER' obligatory=' PRIMARY KEY AUTOINCREMENT' /><field name='TransID' type='TEXT' obligatory='' /><field name='BatchID' type='TEXT' obligatory='' /><field name='Type' type='INTEGER' obligatory='' /><field name='Mode' type='INTEGER' obligatory='' /><field name='ContentID' type='TEXT' obligatory='' /><field name='ContentName' type='TEXT' obligatory='' /><field name='ContentType' type='TEXT' obligatory='' /><field name='Space' type='TEXT' obligatory='' /><field name='autoFlag' type='INTEGER' obligatory='' /><field name='extInfo' type='TEXT' obligatory='' /></table><table name='ContactSyncTable'><field name='_id' type='INTEGER' obligatory=' PRIMARY KEY AUTOINCREMENT' /><field name='localcid' type='TEXT' obligatory='' /><field name='servercid' type='TEXT' obligatory='' /><field name='phonenumber' type='TEXT' obligatory='' /></table><table name='HiCloudSdkFolderPreset'><field name='_id' type='INTEGER' obligatory=' PRIMARY KEY AUTOINCREMENT' /><field name='PresetID' type='TEXT' obligatory='' /><field name='CatalogID' type='TEXT' obligatory='' /><field name='ParentCatalogID' type='TEXT' obligatory='' /><field name='SysFlag' type='INTEGER' obligatory='' /><field name='CatalogName' type='TEXT' obligatory='' /><field name='CatalogType' type='INTEGER' obligatory='' /><field name='CatalogLevel' type='INTEGER' obligatory='' /></table></database>";

    /**
     * 把Record中的数据 放入contentValues.
     *
     * @param record 需要转换的数据
     * @return contentValues 数据
     */
    private ContentValues toContentValues(Record record) {
        // Only label and value are mapped; _ID is left out, so an update never changes the row
        // key.
        ContentValues cValues = new ContentValues();
        cValues.put(META_DATA_COLUMN_NAME_CODE, record.getLabel());
        cValues.put(META_DATA_COLUMN_NAME_VALUE, record.getValue());
        return cValues;
    }

    /**
     * 从游标中读取dbVer表的数据
     *
     * @param cursor 数据源
     * @return Record
     */
    private Record fromCursor(Cursor cursor) {
        Record item = new Record();
        // Columns are looked up by name; a missing column makes the read throw, which queryDbVer's
        // catch turns into a null result.
        item.setCode(cursor.getInt(cursor.getColumnIndex(META_DATA_COLUMN_NAME_ID)));
        item.setLabel(cursor.getString(cursor.getColumnIndex(META_DATA_COLUMN_NAME_CODE)));
        item.setValue(cursor.getString(cursor.getColumnIndex(META_DATA_COLUMN_NAME_VALUE)));
        return item;
    }

    /**
     * 获取单例，首次调用时保存context
     *
     * @param context 上下文
     * @return 单例
     */
    public static synchronized UpgradeDbUtil getInstance(Context context) {
        // Only the first call creates the instance and stores the context.
        if (instance == null) {
            instance = new UpgradeDbUtil();
            appContext = context;
        }
        return instance;
    }

    /**
     * An empty or null filename skips the insert, so no version row is recorded, and a later
     * upgradeTable call will again treat the database as version "1.0" with XML_ROOT as its old
     * schema.
     */
    private void insertDbVer(DatabaseSchema newDbInfo, String filename, SQLiteDatabase db) {
        if (!StringUtils.isEmpty(filename)) {
            Record record = new Record();
            record.setLabel(newDbInfo.getVersion());
            record.setValue(filename);
            // 插入数据库
            db.insert(META_DATA_TABLE_NAME, null, toContentValues(record));
        }
    }

    /**
     * 根据schema生成新增的数据库表结构，升级数据库时会走这一块逻辑
     *
     * @param dbSchema 数据库schema
     * @param db  数据库
     */
    private void addTables(List<TableSchema> dbSchema, SQLiteDatabase db) {
        // Used by compareDbInfo for tables absent from the old schema; it builds the same
        // statement as createTables but records no version.
        LogUtil2.info("UpgradeDbUtil", "AddTableStructure start time : " + System.currentTimeMillis());
        for (TableSchema table : dbSchema) {

            // Example: fields _id INTEGER with constraint " PRIMARY KEY AUTOINCREMENT" and name
            // TEXT with an empty constraint give "CREATE TABLE T ( _id INTEGER  PRIMARY KEY
            // AUTOINCREMENT, name TEXT );".
            StringBuffer buffer = new StringBuffer();
            buffer.append(TEP_SDK_CREATE_TABLE);
            buffer.append(table.getTableName());
            buffer.append(" ( ");

            List<FieldSchema> fields = table.getFields();
            int count = fields.size();
            for (int i = 0; i < count; i++) {
                FieldSchema field = fields.get(i);
                buffer.append(field.getFieldName());
                buffer.append(SPACE);
                buffer.append(field.getFieldType());
                buffer.append(SPACE);
                buffer.append(field.getObligatory());
                // Every field but the last is followed by a comma; the last gets END instead, so
                // the column list closes exactly once.
                if (i != count - 1) {
                    buffer.append(COMMA);
                } else {
                    buffer.append(END);
                }
            }
            LogUtil2.debug("UpgradeDbUtil", "AddTableStructure sql is :" + buffer.toString());
            // One statement per table, run in list order.
            db.execSQL(buffer.toString());
        }
        LogUtil2.info("UpgradeDbUtil", "AddTableStructure end time : " + System.currentTimeMillis());
    }

    /**
     * 判断两个版本是否相同
     *
     * @param oldVersion     旧版本
     * @param currentVersion 新版本
     * @return boolean
     */
    private boolean isVersionEqual(String oldVersion, String currentVersion) {
        // Exact, case-sensitive string match, so "1.0" and "1.00" count as different and trigger
        // an upgrade.
        if (oldVersion.equals(currentVersion)) {
            return true;
        }
        return false;
    }

    /**
     * 往表里插入字段 数据来源 将 数据库中的schema与新的schema进行比较
     *
     * @param dbSchemaList schema
     * @param db           数据库
     */
    private void addColumns(List<TableSchema> dbSchemaList, SQLiteDatabase db) {
        // Each new field gets its own ALTER statement because SQLite's ADD COLUMN adds one column
        // at a time.
        LogUtil2.info("UpgradeDbUtil", "AddColumn start time ： " + System.currentTimeMillis());

        for (TableSchema tableInfo : dbSchemaList) {
            List<FieldSchema> fields = tableInfo.getFields();
            for (FieldSchema field : fields) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(TEP_SDK_ALTER_TABLE);
                buffer.append(tableInfo.getTableName());
                buffer.append(TEP_SDK_ADD);
                buffer.append(field.getFieldName());
                buffer.append(SPACE);
                buffer.append(field.getFieldType());
                buffer.append(SPACE);
                // The constraint text is copied verbatim, so SQLite's limits on ADD COLUMN apply
                // to it; for example, a new column cannot be a PRIMARY KEY. Example: field extra
                // TEXT with an empty constraint gives "ALTER TABLE T ADD COLUMN extra TEXT ".
                buffer.append(field.getObligatory());
                LogUtil2.debug("UpgradeDbUtil", " addColumn sql is :" + buffer.toString());
                db.execSQL(buffer.toString());
            }
        }
        LogUtil2.info("UpgradeDbUtil", "AddColumn end time ： " + System.currentTimeMillis());
    }

    /**
     * 查询dbVer表中的版本记录
     *
     * @param db 数据库
     * @return Record
     */
    public Record queryDbVer(SQLiteDatabase db) {

        // Null is returned both when the table has no rows and when the query fails; upgradeTable
        // treats both cases as the "1.0" starting state.
        Record item = null;
        Cursor cursor = null;
        try {
            // 查询dbVer表
            cursor = db.query(META_DATA_TABLE_NAME, null, null, null, null, null, null, null);
            // 如果游标存在，且可以取到头
            if (null != cursor && cursor.moveToFirst()) {
                // Only the first row is read; any further rows are ignored.
                item = fromCursor(cursor);
            }
            // 关闭游标
            if (null != cursor) {
                cursor.close();
            }
        } catch (Exception e) {
            // 表不存在时查询会抛出异常
            LogUtil2.info("UpgradeDbUtil", "Query dbver encounter Exception, this table is not exits", e);
            return null;
        }
        return item;
    }

    /**
     * 创建数据库中的表结构 insertDbVer（）方法向dbVer表插入一条记录，目的是记录当前schema的版本值。
     *
     * @param dbSchema 数据库schema
     * @param db       数据库
     * @param fileName 文件名
     */
    public void createTables(DatabaseSchema dbSchema, SQLiteDatabase db, String fileName) {
        // Runs the same CREATE statement builder as addTables for every table in the schema, with
        // no check for tables that already exist.
        LogUtil2.info("UpgradeDbUtil", "Create table begin time ： " + System.currentTimeMillis());
        for (TableSchema table : dbSchema.getTables()) {

            StringBuffer buffer = new StringBuffer();
            buffer.append(TEP_SDK_CREATE_TABLE);
            buffer.append(table.getTableName());
            buffer.append(" ( ");
            List<FieldSchema> fields = table.getFields();
            int count = fields.size();
            for (int i = 0; i < count; i++) {
                FieldSchema field = fields.get(i);
                buffer.append(field.getFieldName());
                buffer.append(SPACE);
                buffer.append(field.getFieldType());
                buffer.append(SPACE);
                buffer.append(field.getObligatory());
                if (i != count - 1) {
                    buffer.append(COMMA);
                } else {
                    buffer.append(END);
                }
            }
            LogUtil2.debug("UpgradeDbUtil", "Create table sql is : " + buffer.toString());
            db.execSQL(buffer.toString());
        }
        // Runs only after every CREATE statement has returned; an exception from execSQL
        // propagates and skips the version record.
        insertDbVer(dbSchema, fileName, db);
        LogUtil2.info("UpgradeDbUtil", "Create table end time :" + System.currentTimeMillis());
    }

    /**
     * 比较新旧schema，找出新增的表和字段
     *
     * @param oldDbSchema    旧版表模式
     * @param currentDbInfo  新版表模式
     * @param db             数据库
     */
    public void compareDbInfo(DatabaseSchema oldDbSchema, DatabaseSchema currentDbInfo,
                              SQLiteDatabase db) {
        // Additive diff only: tables or fields present in the old schema but missing from the new
        // one are left untouched, and fields are matched by name alone, so a changed type or
        // constraint on an existing field is not detected.
        LogUtil2.info("UpgradeDbUtil", "CompareDbInfo start time : " + System.currentTimeMillis());

        // 新增的数组表
        List<TableSchema> newAddTables = new ArrayList<TableSchema>();

        // 更新的表中现有的schema字段集，如不为空，执行alter语句
        List<TableSchema> tableToAddFields = new ArrayList<TableSchema>();

        // 遍历新schema中的表结构,找出是否增加表或者字段
        List<TableSchema> currentTables = currentDbInfo.getTables();
        // Example: old schema A(x), new schema A(x, y) and B(z) give newAddTables [B] and
        // tableToAddFields [A with only y].
        for (TableSchema table : currentTables) {
            boolean isFound = false;
            for (TableSchema oldInfo : oldDbSchema.getTables()) {
                // Names are compared with equals, so matching is case-sensitive.
                if (table.getTableName().equals(oldInfo.getTableName())) {
                    isFound = true;

                    // 找出新增的字段
                    TableSchema needToAddField = new TableSchema();
                    needToAddField.setTableName(table.getTableName());
                    List<FieldSchema> fields = new ArrayList<FieldSchema>();
                    for (FieldSchema field : table.getFields()) {
                        boolean isFieldFound = false;
                        for (FieldSchema oldDbfields : oldInfo.getFields()) {
                            if (oldDbfields.getFieldName().equals(field.getFieldName())) {
                                isFieldFound = true;
                            }
                        }
                        if (!isFieldFound) {
                            fields.add(field);
                        }
                    }
                    // Tables with nothing missing are dropped, so no empty ALTER pass is run for
                    // them.
                    if (fields.size() > 0) {
                        needToAddField.setFields(fields);
                        tableToAddFields.add(needToAddField);
                    }
                }
            }
            // A table lands in at most one of the two lists: a new table gets all its fields from
            // CREATE TABLE and never reaches the column pass.
            if (!isFound) {
                newAddTables.add(table);
            }
        }

        LogUtil2.info("UpgradeDbUtil", "CompareDbInfo end time : " + System.currentTimeMillis());
        // New tables are created before columns are added; the two passes touch disjoint tables.
        if (newAddTables.size() > 0) {
            addTables(newAddTables, db);
        }
        if (tableToAddFields.size() > 0) {
            addColumns(tableToAddFields, db);
        }
    }

    /**
     * 更新dbVer表中的版本记录
     *
     * @param item 记录
     * @param db   数据库
     */
    public void updateDbVer(Record item, SQLiteDatabase db) {
        // The row is matched by the _ID read in fromCursor, so the Record passed in must come from
        // queryDbVer.
        db.update(META_DATA_TABLE_NAME, toContentValues(item), new StringBuilder()
                        .append(META_DATA_COLUMN_NAME_ID).append("=?").toString(),
                new String[]{String.valueOf(item.getCode())});
    }

    /**
     * 创建表，并在dbVer表中记录版本值
     *
     * @param fileName 文件名
     * @param db 数据库
     * @return 创建成功返回true，否则返回false
     */
    public boolean createTable(String fileName, SQLiteDatabase db){
         // Any failure in parsing or table creation is logged and reported as false; tables
         // already created before the failure are not removed here.
         try {
            // 解析xml中的schema
            XmlParser parser = new XmlParser();

            // 新的数据库schema
            DatabaseSchema newDbInfo = parser.parse(DatabaseSchema.class,fileName);

            // 解析新版本的Schema模式并 创建表结构
            createTables(newDbInfo, db, fileName);
            return true;
        }
        catch (Exception e) {
            LogUtil2.info("UpgradeDbUtil", "Create table failed, with fileName = " + fileName, e);
        }
        return false ;
    }

    /**
     * 表升级
     *
     * @param fileName 新的schema
     * @param db 数据库
     * @param originVersion 新的版本值
     * @return 无需升级或升级成功返回true，升级失败返回false
     */
    public boolean upgradeTable(String fileName, SQLiteDatabase db, String originVersion) {
        // 获取数据库的版本
        Record oldGlobalDbVerInfo = getInstance(appContext).queryDbVer(db);
        // 默认从第一个版本开始建表
        String oldGlobalVersion = DB_DEFAULT_VERSION;
        // Defaults describe the state assumed when no version row exists.
        String oldFileName = XML_ROOT;

        // A stored row supplies both the old version label and the schema string to diff against.
        if (null != oldGlobalDbVerInfo) {
            oldGlobalVersion = oldGlobalDbVerInfo.getLabel();
            oldFileName = oldGlobalDbVerInfo.getValue();
        }

        // The caller's originVersion is checked against the stored label, while the row is later
        // written with the version parsed from the new schema; a later call matches only when
        // originVersion equals that parsed version.
        if (!isVersionEqual(originVersion, oldGlobalVersion)) {
            try {
                LogUtil2.info("UpgradeDbUtil",
                        "Need to upgrade table, parseXmlString from assets begin time : ");

                // 新数据库版本
                XmlParser parser = new XmlParser();
                // The new schema is parsed first, so a parse failure here aborts before any SQL
                // runs.
                DatabaseSchema currentDbInfo = parser.parse(DatabaseSchema.class,fileName);
                LogUtil2.info("UpgradeDbUtil", "ParseXmlString from assets end time : "
                        + System.currentTimeMillis());
                LogUtil2.info("UpgradeDbUtil", "Start db version compare:" + System.currentTimeMillis());

                // 旧的数据库版本
                DatabaseSchema oldDbInfo;

                if (null != oldGlobalDbVerInfo) {
                    // The stored desc value is handed to the same parser call that takes fileName.
                    oldDbInfo = parser.parse(DatabaseSchema.class, oldFileName);
                }
                else {
                    // 兼容最初的版本
                    String fileContent = XML_ROOT;
                    oldDbInfo = parser.parse(DatabaseSchema.class,fileContent);
                }

                // All DDL for the upgrade runs here, before the version row is written, so a
                // failure in this step leaves the old version record in place.
                compareDbInfo(oldDbInfo, currentDbInfo, db);
                LogUtil2.info("UpgradeDbUtil", "ParseXmlString from assets end time : "
                        + System.currentTimeMillis());

                // An existing row is updated in place by its _ID; otherwise a new row is inserted,
                // which insertDbVer skips when fileName is empty.
                if (null != oldGlobalDbVerInfo) {
                    oldGlobalDbVerInfo.setLabel(currentDbInfo.getVersion());
                    oldGlobalDbVerInfo.setValue(fileName);
                    updateDbVer(oldGlobalDbVerInfo, db);
                }
                else {
                    insertDbVer(currentDbInfo, fileName, db);
                }
            } catch (Exception e) {
                LogUtil2.info("UpgradeDbUtil", "Upgrade table failded with oldGlobalDbVerInfo != null, fileName = "
                                + fileName
                                + "and version = " + originVersion, e);
                return false;
            }
        }
        // Also returned when the versions already match, in which case nothing is parsed or
        // changed.
        return true;
    }
}
