/*
 * Records one backup or restore outcome as a row in the syncLog table through DBUtils.insert,
 * stamped with the current local time.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.content.ContentValues;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class LogSMSUtil {
    public static final int BACKUP = 1;
    public static final int RESTORE = 2;

    private LogSMSUtil(){}

    /**
     * @param context context
     * @param status status
     * @param operateA operateA
     * @param operateB operateB
     * @param operate operate
     */
    public static void setDataToLog(Context context, int status, int operateA , int operateB, int operate){
        ContentValues values = new ContentValues();
        Calendar cal = Calendar.getInstance();
        long time = cal.getTimeInMillis();
        Date data = new Date(time);
        // The pattern writes year, month and day, each followed by a Chinese character, and then
        // the time as HH:mm:ss.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss", Locale.US);
        values.put("date", dateformat.format(data));
        values.put("log_type", 1);
        values.put("status", status);
        // Both known operations store the two values joined by a comma, so 5 and 2 become "5,2";
        // any other operate value leaves the operate column unset.
        if (operate == RESTORE) {
            values.put("operate", operateA + "," + operateB);
        } else if(operate == BACKUP) {
            values.put("operate", operateA + "," + operateB);
        }
        DBUtils.insert(context, "syncLog", values);
    }


}
