package com.chinamobile.mcloud.sdk.base.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The SDK's cache database: the registered tables are created when it is opened; db is the open database. */
public class CloudSQLiteManager {
    private static final CloudSQLiteManager INSTANCE = new CloudSQLiteManager();
    private final List<CloudDBTable> tables = new ArrayList<>();
    private SQLiteOpenHelper helper;
    public SQLiteDatabase db;

    public static CloudSQLiteManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String name) {
        if (helper != null && name.equals(helper.getDatabaseName())) return;
        helper = new SQLiteOpenHelper(context.getApplicationContext(), name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        };
    }

    public synchronized void registerTable(CloudDBTable table) {
        tables.add(table);
    }

    public synchronized void open() {
        db = helper.getWritableDatabase();
        for (CloudDBTable table : tables) db.execSQL(table.createSql());
    }

    public synchronized void close() {
        if (db != null) db.close();
        db = null;
    }
}
