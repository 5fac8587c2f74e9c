/*
 * Keeps thirdparty_push rows as PostInfo objects; each row holds an appid, token, tpappid,
 * tpappkey, tptoken, osname and an integer flag. Like AppDao, each operation locks this singleton
 * and then DatabaseHelper.class, opens the shared database for one statement and closes it. appid,
 * token and the tp fields pass through DbValueCodec, while osname and flag are stored as given.
 * savePush, updateToken and updateFlag read, modify and write: queryPush loads the first row for
 * an appid, fields change in memory, then insertPush or updatePush writes them back.
 */
package com.cmcc.aoe.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class PushDao {
    /**
     * Overwritten with the application context on every getInstance call.
     */
    private static Context appContext;
    private static PushDao instance;
    private DatabaseHelper dbHelper;

    private PushDao(Context context) {
        this.dbHelper = DatabaseHelper.getInstance(context.getApplicationContext());
    }

    public static PushDao getInstance(Context context) {
        appContext = context.getApplicationContext();
        if (instance == null) {
            synchronized (PushDao.class) {
                if (instance == null) {
                    instance = new PushDao(context);
                }
            }
        }
        return instance;
    }

    public synchronized long insertPush(PostInfo msg) {
        long rowId = 0;
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = null;
            try {
                db = this.dbHelper.getWritableDatabase();
                rowId = db.insert("thirdparty_push", null, toValues(msg));
            } catch (Exception e) {
                e.printStackTrace();
                // Returning inside the try still runs the finally, so the database is closed, and
                // rowId is still 0 here.
                return rowId;
            } finally {
                closeDatabase(db);
            }
        }
        return rowId;
    }

    public PostInfo readPush(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        PostInfo pushMessage = new PostInfo();
        pushMessage.setOsName(cursor.getString(cursor.getColumnIndex("osname")));
        // Columns are found by name, so unlike AppDao.readApp this does not depend on the
        // projection order.
        pushMessage.setAppId(DbValueCodec.decode(cursor.getString(cursor.getColumnIndex("appid"))));
        pushMessage.setToken(DbValueCodec.decode(cursor.getString(cursor.getColumnIndex("token"))));
        pushMessage.setTpAppId(DbValueCodec.decode(cursor.getString(cursor.getColumnIndex("tpappid"))));
        pushMessage.setTpAppKey(DbValueCodec.decode(cursor.getString(cursor.getColumnIndex("tpappkey"))));
        pushMessage.setTpToken(DbValueCodec.decode(cursor.getString(cursor.getColumnIndex("tptoken"))));
        pushMessage.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
        return pushMessage;
    }

    public synchronized PostInfo queryPush(String appId) {
        SQLiteDatabase db = null;
        PostInfo post = null;
        Cursor cursor = null;
        synchronized (DatabaseHelper.class) {
            try {
                db = this.dbHelper.getReadableDatabase();
                // UNIQUE(appid,tpappid) allows several rows per appid, but only the first row the
                // query returns is read.
                cursor = db.query("thirdparty_push", new String[]{"_id", "osname", "appid", "token", "tpappid", "tpappkey", "tptoken", "flag"}, "appid=?", new String[]{DbValueCodec.encode(appId)}, null, null, null);
                if (cursor.moveToFirst()) {
                    post = readPush(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(db, cursor);
            }
        }
        return post;
    }

    public synchronized int updatePush(PostInfo record) {
        int count = 0;
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = null;
            try {
                String appId = record.getAppId();
                // An empty or null appId gives -1 without opening the database, so a record with
                // no appid never updates rows.
                if (TextUtils.isEmpty(appId)) {
                    closeDatabase(null);
                    count = -1;
                } else {
                    db = this.dbHelper.getWritableDatabase();
                    // Returns how many rows matched, and every row with this appid gets the same
                    // values.
                    count = db.update("thirdparty_push", toValues(record), "appid=?", new String[]{DbValueCodec.encode(appId)});
                }
            } catch (Exception e) {
                e.printStackTrace();
                count = -1;
            } finally {
                closeDatabase(db);
            }
        }
        return count;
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

    public synchronized void savePush(String osName, String appId, String token, String tpAppId, String tpAppkey, String tpToken) {
        synchronized (DatabaseHelper.class) {
            // queryPush, insertPush and updatePush take the same monitors again. Java locks are
            // reentrant, so holding them here keeps the lookup and the write together without
            // deadlock.
            PostInfo post = queryPush(appId);
            if (post == null) {
                // New rows start with flag -1, while the else branch keeps the stored flag.
                insertPush(new PostInfo(osName, appId, token, tpAppId, tpAppkey, tpToken, -1));
            } else {
                post.setOsName(osName);
                post.setAppId(appId);
                post.setToken(token);
                post.setTpAppId(tpAppId);
                post.setTpAppKey(tpAppkey);
                post.setTpToken(tpToken);
                updatePush(post);
            }
        }
    }

    public synchronized void deletePush(String appId) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = null;
            try {
                db = this.dbHelper.getWritableDatabase();
                db.delete("thirdparty_push", "appid=?", new String[]{DbValueCodec.encode(appId)});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase(db);
            }
        }
    }

    public synchronized int updateToken(String appId, String newToken) {
        PostInfo post = queryPush(appId);
        // An empty token, or one equal to the stored token, leaves the fields as they were, but
        // updatePush still writes them back. For example, stored token t1 with flag 1 and newToken
        // t2 becomes token t2 with flag -1.
        if (post != null && !TextUtils.isEmpty(newToken) && !newToken.equals(post.getToken())) {
            post.setToken(newToken);
            post.setFlag(-1);
        }
        // When no row exists, post is null, so updatePush fails inside its try on
        // record.getAppId() and returns -1.
        return updatePush(post);
    }

    public synchronized int updateFlag(String appId, int flag) {
        PostInfo post = queryPush(appId);
        if (post != null) {
            post.setFlag(flag);
        }
        // As in updateToken, a missing row makes this return -1; otherwise it returns the number
        // of rows matched.
        return updatePush(post);
    }

    public ContentValues toValues(PostInfo record) {
        ContentValues values = new ContentValues();
        values.put("osname", record.getOsName());
        DbValueCodec.putEncoded(values, "appid", record.getAppId());
        DbValueCodec.putEncoded(values, "token", record.getToken());
        DbValueCodec.putEncoded(values, "tpappid", record.getTpAppId());
        DbValueCodec.putEncoded(values, "tpappkey", record.getTpAppKey());
        DbValueCodec.putEncoded(values, "tptoken", record.getTpToken());
        values.put("flag", record.getFlag());
        return values;
    }
}
