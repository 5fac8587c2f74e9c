package com.chinamobile.mcloud.sdk.base.record.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.chinamobile.mcloud.sdk.base.record.model.CloudSdkBaseRecord;

import java.util.ArrayList;
import java.util.List;

/** Stores behaviour records until they are reported, then marks and prunes them. */
public class CloudSdkDBRecord {
    public static void insertRecord(Context context, CloudSdkBaseRecord record) {
        if (context == null || record == null) return;
        ContentValues values = new ContentValues();
        values.put("record_status", 0);
        values.put("record_json", record.toJson());
        record.id = CloudSdkDBRecordUtil.db(context).insert("record", null, values);
    }

    public static int getUnSendRecordCount(Context context) {
        return count(context, 0);
    }

    public static int getSendedRecordCount(Context context) {
        return count(context, 1);
    }

    public static List<CloudSdkBaseRecord> getToSendRecords(Context context, int max) {
        return query(context, 0, max);
    }

    public static List<CloudSdkBaseRecord> getSendedRecords(Context context, int max) {
        return query(context, 1, max);
    }

    private static int count(Context context, int status) {
        return (int) DatabaseUtils.queryNumEntries(CloudSdkDBRecordUtil.db(context), "record",
                "record_status=?", new String[]{String.valueOf(status)});
    }

    private static List<CloudSdkBaseRecord> query(Context context, int status, int max) {
        List<CloudSdkBaseRecord> list = new ArrayList<>();
        try (Cursor c = CloudSdkDBRecordUtil.db(context).query("record", null, "record_status=?",
                new String[]{String.valueOf(status)}, null, null, "record_id ASC", String.valueOf(max))) {
            while (c.moveToNext()) {
                CloudSdkBaseRecord record = CloudSdkBaseRecord.fromJson(c.getString(c.getColumnIndexOrThrow("record_json")));
                record.id = c.getLong(c.getColumnIndexOrThrow("record_id"));
                list.add(record);
            }
        }
        return list;
    }
}
