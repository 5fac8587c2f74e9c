/*
 * Opens the SQLite file aoi.db at schema version 7 and creates or upgrades its tables. One helper
 * is shared through getInstance, and its class object is also the lock that AppDao and PushDao
 * hold around each statement. A new database gets the full schema through createTables with 1,
 * while an upgrade passes the old version so that only the missing tables are added.
 */
package com.cmcc.aoe.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cmcc.aoe.util.AoeLogger;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Created once by getInstance, which checks it before and after locking DatabaseHelper.class.
     */
    private static DatabaseHelper instance;
    private Context context;

    public DatabaseHelper(Context context) {
        super(context, "aoi.db", null, 7);
        this.context = context;
    }

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    // The helper keeps the application context, so it does not hold on to an
                    // activity or service.
                    instance = new DatabaseHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * oldVersion sets how much schema to add. 1 builds every table not yet present, 2 to 5 add
     * thirdparty_push, and 6 adds nothing of its own. All of them then fall through to create
     * phone_info. Any other value returns with no change.
     */
    public void createTables(SQLiteDatabase db, int oldVersion) {
        switch (oldVersion) {
            case 1:
                // IF NOT EXISTS lets this branch run on a database that already has some of these
                // tables, as when onUpgrade starts from version 1.
                db.execSQL("CREATE TABLE IF NOT EXISTS apps (_id INTEGER PRIMARY KEY AUTOINCREMENT,appid text, pkg_name text, token text , UNIQUE(appid,pkg_name) ON CONFLICT REPLACE);");
                db.execSQL("CREATE TABLE IF NOT EXISTS aoi_msg (_id INTEGER PRIMARY KEY AUTOINCREMENT,appid text, type text, cont  BLOB, msgid text, taskid text, push_type text, push_property text, msg_seq text , UNIQUE(appid,msgid) ON CONFLICT REPLACE);");
                db.execSQL("CREATE TABLE IF NOT EXISTS tasks (_id INTEGER PRIMARY KEY AUTOINCREMENT,appid text,type text, cont text,pkg_name text, timeout text, temp1 text, temp2 text );");
                db.execSQL("CREATE TABLE IF NOT EXISTS versions (_id INTEGER PRIMARY KEY AUTOINCREMENT,version text, pkg_name text, appid text, service_name text,add_time text, aoe_config text, temp2 text , UNIQUE(appid,pkg_name) ON CONFLICT REPLACE);");
                db.execSQL("CREATE TABLE IF NOT EXISTS msgid (_id INTEGER PRIMARY KEY AUTOINCREMENT,msgid text, receive_time text , UNIQUE(msgid) ON CONFLICT REPLACE);");
                db.execSQL("CREATE TABLE IF NOT EXISTS thirdparty_push (_id INTEGER PRIMARY KEY AUTOINCREMENT,osname text, appid text, token text, tpappid text, tpappkey text, tptoken text, flag INTEGER , UNIQUE(appid,tpappid) ON CONFLICT REPLACE);");
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                db.execSQL("CREATE TABLE thirdparty_push (_id INTEGER PRIMARY KEY AUTOINCREMENT,osname text, appid text, token text, tpappid text, tpappkey text, tptoken text, flag INTEGER , UNIQUE(appid,tpappid) ON CONFLICT REPLACE);");
                break;
            case 6:
                break;
            default:
                return;
        }
        // Reached from cases 1 to 6. For example, an upgrade from 4 to 7 adds thirdparty_push and
        // then phone_info, while one from 6 adds only phone_info.
        db.execSQL("CREATE TABLE phone_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,appid text, openid text, pkg_name text, token text, flag INTEGER , UNIQUE(appid) ON CONFLICT REPLACE);");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db, 1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AoeLogger.logInfo("AoeDbHelper", ">>>>>>>>>>>>> onUpgrade " + oldVersion + " to " + newVersion + " >>>>>>>>>>>>>");
        // Only oldVersion picks the steps; newVersion is logged but does not change what runs.
        createTables(db, oldVersion);
    }
}
