package com.cmcc.aoe.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Ids of the NOTI messages already delivered ("msgid" table), so a repeated push is delivered once.
 * An id is kept for a week.
 */
public class MsgIdDao {

    private static final long KEEP_MS = 7L * 24 * 3600 * 1000;
    private static MsgIdDao instance;
    private final Context context;

    private MsgIdDao(Context context) {
        this.context = context;
    }

    public static synchronized MsgIdDao getInstance(Context context) {
        if (instance == null) instance = new MsgIdDao(context.getApplicationContext());
        return instance;
    }

    private SQLiteDatabase db() {
        return DatabaseHelper.getInstance(context).getWritableDatabase();
    }

    public MsgIdRecord find(String msgId) {
        synchronized (DatabaseHelper.class) {
            Cursor c = db().query("msgid", new String[]{"msgid", "receive_time"}, "msgid = ?",
                    new String[]{String.valueOf(msgId)}, null, null, null);
            try {
                return c.moveToFirst() ? new MsgIdRecord(c.getString(0), c.getString(1)) : null;
            } finally {
                c.close();
            }
        }
    }

    public long insert(MsgIdRecord record) {
        synchronized (DatabaseHelper.class) {
            ContentValues values = new ContentValues();
            values.put("msgid", record.getMsgId());
            values.put("receive_time", record.getReceiveTime());
            return db().insert("msgid", null, values);
        }
    }

    public int deleteExpired() {
        synchronized (DatabaseHelper.class) {
            return db().delete("msgid", "CAST(receive_time AS INTEGER) < ?",
                    new String[]{String.valueOf(System.currentTimeMillis() - KEEP_MS)});
        }
    }
}
