/*
 * Stores and reads rows of the apps table as AppInfo objects. Each public operation first locks
 * this singleton and then DatabaseHelper.class, which PushDao also locks, so statements from both
 * DAOs run one at a time. Each operation opens the shared helper's database, runs one statement
 * and closes it again in finally. appid and token pass through DbValueCodec on the way in and out,
 * while pkg_name is stored as given. So lookups by appid encode their argument, and lookups by
 * package name pass it raw. Failures are swallowed and show up only as 0, null, false or an empty
 * list.
 */
package com.cmcc.aoe.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AppDao {
    private static AppDao instance;
    private DatabaseHelper dbHelper;

    private AppDao(Context context) {
        this.dbHelper = DatabaseHelper.getInstance(context.getApplicationContext());
    }

    /**
     * Only the first caller's context is used; later calls return the same instance whatever
     * context they pass.
     */
    public static AppDao getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDao.class) {
                if (instance == null) {
                    instance = new AppDao(context);
                }
            }
        }
        return instance;
    }

    public synchronized long insertApp(AppInfo record) {
        long count = 0;
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = null;
            try {
                db = this.dbHelper.getWritableDatabase();
                // SQLite's insert returns the new row id, or -1 on failure. The schema's
                // UNIQUE(appid,pkg_name) ON CONFLICT REPLACE makes a second insert of the same
                // pair replace the old row. If an exception is thrown instead, count stays 0.
                count = db.insert("apps", null, toValues(record));
            } catch (Exception e) {
            } finally {
                closeDatabase(db);
            }
        }
        return count;
    }

    /**
     * Reads columns by position, so it needs the projection order _id, appid, pkg_name, token that
     * every query here uses; index 0 (_id) is skipped.
     */
    public AppInfo readApp(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        AppInfo aoeApp = new AppInfo();
        aoeApp.setAppId(DbValueCodec.decode(cursor.getString(1)));
        aoeApp.setPkgName(cursor.getString(2));
        aoeApp.setToken(DbValueCodec.decode(cursor.getString(3)));
        return aoeApp;
    }

    public synchronized AppInfo queryByAppId(String appId) {
        SQLiteDatabase db = null;
        AppInfo app = null;
        Cursor cursor = null;
        synchronized (DatabaseHelper.class) {
            try {
                db = this.dbHelper.getReadableDatabase();
                cursor = db.query("apps", new String[]{"_id", "appid", "pkg_name", "token"}, "appid=?", new String[]{DbValueCodec.encode(appId)}, null, null, null);
                if (cursor.moveToFirst()) {
                    app = readApp(cursor);
                }
                // Closing here as well causes no second close, because closeQuietly checks
                // isClosed and isOpen before closing.
                cursor.close();
                db.close();
            } catch (Exception e) {
            } finally {
                closeQuietly(db, cursor);
            }
        }
        return app;
    }

    public synchronized List<AppInfo> queryAll() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<AppInfo> AppList = new ArrayList<>();
        synchronized (DatabaseHelper.class) {
            try {
                db = this.dbHelper.getReadableDatabase();
                // Sorting is on the stored, encoded appid text. The list is empty when the table
                // is empty or the query fails.
                cursor = db.query("apps", new String[]{"_id", "appid", "pkg_name", "token"}, null, null, null, null, "appid asc");
                while (cursor.moveToNext()) {
                    AppInfo app = readApp(cursor);
                    AppList.add(app);
                }
            } catch (Exception e) {
            } finally {
                closeQuietly(db, cursor);
            }
        }
        return AppList;
    }

    public void closeDatabase(SQLiteDatabase db) {
        try {
            if (db != null) {
                if (db.isOpen()) {
                    db.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the cursor before the database, and the finally closes the database even if closing
     * the cursor throws.
     */
    public void closeQuietly(SQLiteDatabase db, Cursor cursor) {
        try {
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(db);
        }
    }

    public synchronized AppInfo queryByPkgName(String pkgName) {
        SQLiteDatabase db = null;
        AppInfo app = null;
        Cursor cursor = null;
        synchronized (DatabaseHelper.class) {
            try {
                db = this.dbHelper.getReadableDatabase();
                cursor = null;
                cursor = db.query("apps", new String[]{"_id", "appid", "pkg_name", "token"}, "pkg_name=?", new String[]{pkgName}, null, null, null);
                if (cursor.moveToFirst()) {
                    app = readApp(cursor);
                }
            } catch (Exception e) {
            } finally {
                closeQuietly(db, cursor);
            }
        }
        return app;
    }

    public synchronized void updateApp(AppInfo record) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = null;
            try {
                db = this.dbHelper.getWritableDatabase();
                // Rewrites appid, pkg_name and token in every row whose stored appid matches, so a
                // record with a new package name moves those rows to it.
                db.update("apps", toValues(record), "appid=?", new String[]{DbValueCodec.encode(record.getAppId())});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase(db);
            }
        }
    }

    // True when no app with an appid is still waiting for its token.
    public synchronized boolean hasPendingTokens() {
        boolean allHaveTokens = false;
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.dbHelper.getReadableDatabase();
                cursor = null;
                cursor = db.query("apps", new String[]{"_id", "appid", "pkg_name", "token"}, "appid is NOT NULL AND token is NULL", null, null, null, null);
                // A null cursor also counts as nothing pending, while an exception from the query
                // leaves the result false.
                if (cursor == null) {
                    allHaveTokens = true;
                } else if (cursor.getCount() <= 0) {
                    allHaveTokens = true;
                }
            } catch (Exception e) {
            } finally {
                closeQuietly(db, cursor);
            }
        }
        return allHaveTokens;
    }

    public synchronized int deleteByPkgName(String pkgName) {
        SQLiteDatabase db;
        int result;
        synchronized (DatabaseHelper.class) {
            db = null;
            result = 0;
            try {
                db = this.dbHelper.getWritableDatabase();
                // Returns the number of rows removed, or 0 when none matched or the delete failed.
                result = db.delete("apps", "pkg_name=?", new String[]{pkgName});
            } catch (Exception e) {
            } finally {
                closeDatabase(db);
            }
        }
        return result;
    }

    public ContentValues toValues(AppInfo record) {
        ContentValues values = new ContentValues();
        DbValueCodec.putEncoded(values, "appid", record.getAppId());
        values.put("pkg_name", record.getPkgName());
        DbValueCodec.putEncoded(values, "token", record.getToken());
        return values;
    }

    public synchronized void deleteAll() {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = null;
            try {
                db = this.dbHelper.getWritableDatabase();
                // An empty where clause adds no WHERE to the statement, so every row in apps is
                // removed.
                db.delete("apps", "", new String[0]);
            } catch (Exception e) {
            } finally {
                closeDatabase(db);
            }
        }
    }
}
