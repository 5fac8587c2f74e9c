/*
 * Keeps records of SMS messages in the db_sms_upload table, one row per message, each tagged with
 * the phone value passed in. insert stores a message's fields with its address normalized by
 * SMSUtil.fixPhoneNum, the count and list methods read back the rows for one phone, and delete
 * removes rows by address and phone. All database access goes through DBUtils.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSModel;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.util.HashMap;
import java.util.Map;

public final class DBUploadedSMSUtil
{
  private static final String TAG = "DBUploadedSMSUtil";
  
  /**
   * Nothing is deleted unless both address and phone are non-empty. Rows are matched on the adress
   * column exactly as given.
   */
  public static void delete(Context context, String address, String phone)
  {
    if ((TextUtils.isEmpty(address)) || (TextUtils.isEmpty(phone))) {
      return;
    }
    DBUtils.delete(context, "db_sms_upload", "adress=?  and phone = ? ", new String[] { address, phone });
  }
  
  /**
   * Returns 0 when there are no rows or the query throws, and logs the result at debug level
   * either way.
   */
  public static int getUploadedSMSCount(Context context, String phone)
  {
    int count = 0;
    StringBuilder builder = new StringBuilder().append("select count(1) as counts from ");
    builder.append("db_sms_upload").append(" where ").append("phone");
    builder.append(" = ? ");
    String sql = builder.toString();
    try
    {
      Cursor cursor = DBUtils.query(context, sql, new String[] { phone });
      if (cursor != null)
      {
        if (cursor.moveToFirst()) {
          count = cursor.getInt(cursor.getColumnIndex("counts"));
        }
        cursor.close();
      }
    }
    catch (Exception e)
    {
      Logger.e("DBUploadedSMSUtil", "getUploadedSMSCount Exception.", e);
    }
    Logger.d("DBUploadedSMSUtil", "getUploadedSMSCount:" + count);
    return count;
  }
  
  /**
   * Each model is keyed by its toString(), so rows whose models give the same string collapse into
   * one entry, with the later row replacing the earlier. Errors are printed, and the entries
   * gathered so far are returned.
   */
  public static Map<String, SMSModel> getUploadedSMSLists(Context context, String phone)
  {
    Map<String, SMSModel> smsMap = new HashMap<>();
    try
    {
      Cursor cursor = DBUtils.query(context, "db_sms_upload", null, "phone=?", new String[] { phone }, null, null, null);
      if ((cursor != null) && (cursor.moveToFirst())) {
        do
        {
          SMSModel model = new SMSModel();
          // sms_id is read as an int and turned back into a string for the model.
          model.setId(cursor.getInt(cursor.getColumnIndex("sms_id")) + "");
          model.setAddress(cursor.getString(cursor.getColumnIndex("adress")));
          model.setBody(cursor.getString(cursor.getColumnIndex("body")));
          model.setDate(cursor.getLong(cursor.getColumnIndex("date")));
          model.setPerson(cursor.getInt(cursor.getColumnIndex("person")));
          model.setProtocol(cursor.getInt(cursor.getColumnIndex("protocol")));
          model.setThreadId(cursor.getInt(cursor.getColumnIndex("thread_id")));
          model.setType(cursor.getInt(cursor.getColumnIndex("type")));
          smsMap.put(model.toString(), model);
        } while (cursor.moveToNext());
      }
      if (cursor != null) {
        cursor.close();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return smsMap;
  }
  
  /**
   * Needs a non-null model with a non-empty id. It returns true only when DBUtils.insert does not
   * report -1.
   */
  public static boolean insert(Context context, SMSModel model, String phone)
  {
    boolean inserted = false;
    if ((model != null) && (!TextUtils.isEmpty(model.getId())))
    {
      ContentValues values = new ContentValues();
      values.put("adress", SMSUtil.fixPhoneNum(model.getAddress()));
      values.put("body", model.getBody());
      values.put("date", Long.valueOf(model.getDate()));
      values.put("sms_id", model.getId());
      values.put("person", Integer.valueOf(model.getPerson()));
      values.put("phone", phone);
      values.put("protocol", Integer.valueOf(model.getProtocol()));
      values.put("thread_id", Integer.valueOf(model.getThreadId()));
      values.put("type", Integer.valueOf(model.getType()));
      if (DBUtils.insert(context, "db_sms_upload", values) != -1L) {
        inserted = true;
      }
    }
    return inserted;
  }
}
