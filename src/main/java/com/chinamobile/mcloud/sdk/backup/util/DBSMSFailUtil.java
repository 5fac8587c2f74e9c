package com.chinamobile.mcloud.sdk.backup.util;

import android.content.Context;
import android.database.Cursor;

import com.chinamobile.mcloud.sdk.backup.bean.sms.FailSMS;

import java.util.ArrayList;
import java.util.List;

/** The messages that failed to back up or restore, per phone, in db_sms_fail. */
public final class DBSMSFailUtil {

    /** The records of one operation type (sms_op_type) for the phone. */
    public static List<FailSMS> getSMSFailLists(Context context, int opType, String phone) {
        List<FailSMS> list = new ArrayList<>();
        Cursor cursor = DBUtils.query(context, "db_sms_fail", null, "sms_op_type=? and sms_phone=?",
                new String[]{String.valueOf(opType), phone}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FailSMS sms = new FailSMS();
                sms.setSmsId(cursor.getString(cursor.getColumnIndex("sms_id")));
                sms.setType(cursor.getInt(cursor.getColumnIndex("sms_type")));
                sms.setOpType(cursor.getInt(cursor.getColumnIndex("sms_op_type")));
                sms.setDescription(cursor.getString(cursor.getColumnIndex("sms_description")));
                list.add(sms);
            }
            cursor.close();
        }
        return list;
    }

    public static void remove(Context context, String smsId, String phone, int type) {
        DBUtils.delete(context, "db_sms_fail", "sms_id=? and sms_phone=? and sms_type=?",
                new String[]{smsId, phone, String.valueOf(type)});
    }

    public static void deleteAll(Context context, String phone) {
        DBUtils.delete(context, "db_sms_fail", "sms_phone=?", new String[]{phone});
    }
}
