package com.chinamobile.mcloud.sdk.backup.transfer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.chinamobile.mcloud.sdk.backup.bean.Base;

import java.util.ArrayList;
import java.util.List;

/** Download links kept until the user is signed in and they can join the URL transfer list. */
public class HDTaskDao extends SQLiteOpenHelper {
    private static HDTaskDao instance;

    private HDTaskDao(Context context) {
        super(context, "hd_task.db", null, 1);
    }

    public static synchronized HDTaskDao getInstance(Context context) {
        if (instance == null) {
            instance = new HDTaskDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE hd_task (url TEXT PRIMARY KEY, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void inserTask(Base base) {
        ContentValues values = new ContentValues();
        values.put("url", base.getDownUrl());
        values.put("name", base.getName());
        getWritableDatabase().insertWithOnConflict("hd_task", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized List<Base> queryTasks() {
        List<Base> bases = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("hd_task", new String[]{"url", "name"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                Base base = new Base();
                base.setDownUrl(cursor.getString(0));
                base.setName(cursor.getString(1));
                bases.add(base);
            }
        }
        return bases;
    }

    public synchronized void deleteTask(Base base) {
        getWritableDatabase().delete("hd_task", "url = ?", new String[]{base.getDownUrl()});
    }
}
