package com.chinamobile.mcloud.sdk.trans.okgo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.chinamobile.mcloud.sdk.trans.okgo.OkGo;
import com.chinamobile.mcloud.sdk.trans.okgo.model.Progress;

import java.util.ArrayList;
import java.util.List;

/** One table of Progress rows in the transfer database, keyed by tag. */
public abstract class BaseProgressManager {
    private static final String[] TABLES = {"download", "upload", "download_file"};
    private static SQLiteOpenHelper helper;
    private final String table;

    protected BaseProgressManager(String table) {
        this.table = table;
    }

    private static synchronized SQLiteDatabase db() {
        if (helper == null) {
            Context context = OkGo.getInstance().getContext();
            helper = new SQLiteOpenHelper(context, "okgo.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (String t : TABLES) db.execSQL("CREATE TABLE " + t + " (" + Progress.createTableColumns() + ")");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public void insert(List<Progress> list) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Progress p : list) db.replace(table, null, Progress.buildContentValues(p));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void update(ContentValues values, String tag) {
        db().update(table, values, "tag=?", new String[]{tag});
    }

    public void updateAll(List<Progress> list) {
        for (Progress p : list) update(Progress.buildUpdateContentValues(p), p.tag);
    }

    public void delete(String tag) {
        db().delete(table, "tag=?", new String[]{tag});
    }

    /** Deletes every row in the given status (the column has no declared type, so it is compared as the number it holds). */
    public void delete(int status) {
        db().delete(table, "status=" + status, null);
    }

    public void clear() {
        db().delete(table, null, null);
    }

    protected List<Progress> query(String selection, String... args) {
        List<Progress> list = new ArrayList<>();
        try (Cursor c = db().query(table, null, selection, args, null, null, "date ASC")) {
            while (c.moveToNext()) list.add(Progress.parseCursorToBean(c));
        }
        return list;
    }

    public Progress get(String tag) {
        List<Progress> list = query("tag=?", tag);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<Progress> getAll() {
        return query(null);
    }

    public List<Progress> getFinished(String accountId) {
        return query("accountID=? AND status=" + Progress.FINISH, String.valueOf(accountId));
    }

    public List<Progress> getDownloading(String accountId) {
        return query("accountID=? AND status<>" + Progress.FINISH, String.valueOf(accountId));
    }

    /** The user's transfers not finished yet (the count on the transfer badge). */
    public int getCount(String accountId) {
        return getDownloading(accountId).size();
    }
}
