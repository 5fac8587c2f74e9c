/*
 * Stores and reads records of finished transfer tasks in the db_transfer_finished table, keyed by
 * owning user, file name or content id, and numeric task type. insert writes one row stamped with
 * the current time and posts a message through MessageCenter. The list methods read rows back
 * newest first and rebuild TransferTaskInfo objects from TransNode and FileNode values, while the
 * count, lookup and existence queries filter on the same columns. Single-row work goes through
 * DBUtils helpers, but the batch deletes take the database from DBUtils.getSQLiteDatabase and run
 * all their deletes in one transaction. Each query closes its cursor in a finally block through
 * closeCursor.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.bean.CloudFileInfoModel;
import com.chinamobile.mcloud.sdk.backup.bean.TransferTaskInfo;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.util.FileNameUtils;
import com.huawei.mcs.cloud.trans.node.TransNode;

import java.util.ArrayList;
import java.util.List;

public final class DBTransFinishedUtil
{
  private static final String TAG = "DBTransFinishedUtil";
  
  /**
   * Ignores null and already-closed cursors, so a finally block can call it even when the query
   * threw before the cursor was assigned.
   */
  private static void closeCursor(Cursor cursor)
  {
    if ((cursor != null) && (!cursor.isClosed())) {
      cursor.close();
    }
  }
  
  /**
   * Removes rows matching name, user and type exactly. A blank name or user returns without
   * touching the table, while taskType is passed through unchecked.
   */
  public static void deleteTaskByName(Context context, String fileName, String user, String taskType)
  {
    if ((FileNameUtils.isBlank(fileName)) || (FileNameUtils.isBlank(user))) {
      return;
    }
    DBUtils.delete(context, "db_transfer_finished", "finish_name =?  and finish_user = ?  and finish_type = ? ", new String[] { fileName, user, taskType });
  }
  
  /**
   * Matches each task by its file name and task type under the given user. A null or empty list,
   * or a blank user, returns before the database is opened.
   */
  public static void deleteTasks(Context context, String user, List<TransferTaskInfo> tasks)
  {
    if ((tasks == null) || (tasks.isEmpty()) || (FileNameUtils.isBlank(user))) {
      return;
    }
    SQLiteDatabase database = DBUtils.getSQLiteDatabase();
    // Every delete in the loop shares this transaction. If any delete throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back the deletes already done,
    // so the batch is all or nothing.
    database.beginTransaction();
    try
    {
      for (TransferTaskInfo task : tasks) {
        // "" + task.getTaskType() turns the int type into the string form that selection arguments
        // need.
        database.delete("db_transfer_finished", "finish_name =?  and finish_user = ?  and finish_type = ? ", new String[] { task.getFileName(), user, "" + task.getTaskType() });
      }
      database.setTransactionSuccessful();
    }
    catch (Exception e)
    {
      LogUtil.e(TAG, "deleteTasks Exception.", e);
    }
    finally
    {
      database.endTransaction();
    }
  }
  
  /**
   * Uses the same transactional pattern as the list overload but matches on content id and user
   * only. Rows of every task type with those ids are therefore removed.
   */
  public static void deleteTasks(String user, String[] contentIds)
  {
    if ((contentIds == null) || (contentIds.length == 0) || (FileNameUtils.isBlank(user))) {
      return;
    }
    SQLiteDatabase database = DBUtils.getSQLiteDatabase();
    database.beginTransaction();
    try
    {
      for (int i = 0; i < contentIds.length; i++) {
        database.delete("db_transfer_finished", "finish_contentId =?  and finish_user = ? ", new String[] { contentIds[i], user });
      }
      database.setTransactionSuccessful();
    }
    catch (Exception e)
    {
      LogUtil.e(TAG, "deleteTasks by contentId Exception.", e);
    }
    finally
    {
      database.endTransaction();
    }
  }
  
  /**
   * Counts the user's rows whose finish_type is 1 or 4, the same types getDownloadFinishList reads
   * back. Being static synchronized, it shares the class lock with getFinishCount, so the two
   * never run at the same time. It returns 0 if no row comes back or the query throws, and query
   * errors are logged.
   */
  public static synchronized int getDownloadFinishCount(Context context, String user)
  {
    int count = 0;
    try
    {
      StringBuilder builder = new StringBuilder().append("select count(1) as counts from ");
      builder.append("db_transfer_finished").append(" where ").append("finish_user");
      builder.append(" = ? and (").append("finish_type").append(" = ? or ").append("finish_type").append(" = ?)");
      String[] args = new String[] { user, String.valueOf(1), String.valueOf(4) };
      Cursor cursor = null;
      try
      {
        cursor = DBUtils.query(context, builder.toString(), args);
        if ((cursor != null) && (cursor.moveToFirst())) {
          count = cursor.getInt(cursor.getColumnIndexOrThrow("counts"));
        }
      }
      catch (Exception e)
      {
        LogUtil.e("DBTransFinishedUtil", "getFinishCount Exception.", e);
      }
      finally
      {
        closeCursor(cursor);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return count;
  }
  
  /**
   * Reads all of the user's type 1 and type 4 rows, newest finish_time first, into
   * TransferTaskInfo objects marked finished. If an exception occurs it is printed, and the rows
   * already added are returned.
   */
  @Deprecated
  public static ArrayList<TransferTaskInfo> getDownloadFinishList(Context context, String user, int start, int count)
  {
    ArrayList<TransferTaskInfo> result = new ArrayList<>();
    Cursor cursor = null;
    try
    {
      StringBuffer buffer = new StringBuffer();
      buffer.append("select * ");
      buffer.append(" from db_transfer_finished where finish_user = ?");
      buffer.append(" and (finish_type = ?");
      buffer.append(" or finish_type = ?)");
      buffer.append(" order by finish_time desc");
      cursor = DBUtils.query(context, buffer.toString(), new String[] { user, String.valueOf(1), String.valueOf(4) });
      if ((cursor != null) && (cursor.moveToFirst())) {
        do
        {
          TransNode transNode = new TransNode();
          FileNode fileNode = new FileNode();
          int type = cursor.getInt(cursor.getColumnIndexOrThrow("finish_type"));
          // Only 1 maps to download. The other value this query can return, 4, becomes
          // downloadURL.
          transNode.type = (type == 1) ? TransNode.Type.download : TransNode.Type.downloadURL;
          transNode.id = cursor.getString(cursor.getColumnIndexOrThrow("finish_task_id"));
          fileNode.contentId = cursor.getString(cursor.getColumnIndexOrThrow("finish_contentId"));
          fileNode.name = cursor.getString(cursor.getColumnIndexOrThrow("finish_name"));
          transNode.localPath = cursor.getString(cursor.getColumnIndexOrThrow("finish_loc_path"));
          fileNode.size = cursor.getLong(cursor.getColumnIndexOrThrow("finish_size"));
          fileNode.thumbUrl = cursor.getString(cursor.getColumnIndexOrThrow("finish_thumb_url"));
          transNode.file = fileNode;
          TransferTaskInfo info = new TransferTaskInfo(transNode);
          info.getBase().setDownUrl(cursor.getString(cursor.getColumnIndexOrThrow("finish_down_url")));
          info.getBase().setThumbnailPath(cursor.getString(cursor.getColumnIndexOrThrow("finish_thumb_path")));
          info.getBase().setLastModifyTime(cursor.getLong(cursor.getColumnIndexOrThrow("finish_time")));
          info.getBase().setFileType(cursor.getInt(cursor.getColumnIndexOrThrow("finish_file_type")));
          info.getBase().setParentCatalogId(cursor.getString(cursor.getColumnIndexOrThrow("finish_parentid")));
          info.setFinished(true);
          // For type 4 rows, the stored size is also set on the task info itself, not only on the
          // FileNode.
          if (type == 4) {
            info.setFileSize(fileNode.size);
          }
          result.add(info);
        } while (cursor.moveToNext());
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      closeCursor(cursor);
    }
    return result;
  }
  
  /**
   * Counts rows for one user and one exact type string. It has the same class-level locking and
   * zero-on-error result as getDownloadFinishCount.
   */
  public static synchronized int getFinishCount(Context context, String user, String taskType)
  {
    int count = 0;
    try
    {
      StringBuilder builder = new StringBuilder().append("select count(1) as counts from ");
      builder.append("db_transfer_finished").append(" where ").append("finish_user");
      builder.append(" = ? and ").append("finish_type").append(" = ? ");
      String[] args = new String[] { user, taskType };
      Cursor cursor = null;
      try
      {
        cursor = DBUtils.query(context, builder.toString(), args);
        if ((cursor != null) && (cursor.moveToFirst())) {
          count = cursor.getInt(cursor.getColumnIndexOrThrow("counts"));
        }
      }
      catch (Exception e)
      {
        LogUtil.e("DBTransFinishedUtil", "getFinishCount Exception.", e);
      }
      finally
      {
        closeCursor(cursor);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return count;
  }
  
  /**
   * Builds a query that matches any of the given types, newest first. For example, with types "2",
   * "8", "6" the loop runs with i becoming 2 and then 3. This produces "finish_user = ? and (
   * finish_type = ? or finish_type = ? or finish_type = ? ) order by finish_time desc", bound to
   * user, 2, 8, 6. With a single type, no bracket is opened and the loop body never runs.
   */
  public static ArrayList<TransferTaskInfo> getFinishList(Context context, String user, String... taskTypes)
  {
    ArrayList<TransferTaskInfo> result = new ArrayList<>();
    Cursor cursor = null;
    try
    {
      StringBuffer buffer = new StringBuffer();
      buffer.append("select * ");
      buffer.append(" from db_transfer_finished where finish_user = ?");
      buffer.append(" and ");
      if (taskTypes.length > 1) {
        buffer.append(" ( ");
      }
      buffer.append("finish_type = ?");
      int i = 1;
      while (i < taskTypes.length)
      {
        i++;
        // the last alternative closes the bracket opened above
        buffer.append(i == taskTypes.length ? " or finish_type = ? )" : " or finish_type = ?");
      }
      buffer.append(" order by finish_time desc");
      StringBuilder typesBuilder = new StringBuilder();
      // Slot 0 holds the user and the following slots hold the types in order, matching the
      // placeholders one to one.
      String[] args = new String[taskTypes.length + 1];
      args[0] = user;
      for (int j = 0; j < taskTypes.length; j++)
      {
        typesBuilder.append("," + taskTypes[j]);
        args[(j + 1)] = taskTypes[j];
      }
      cursor = DBUtils.query(context, buffer.toString(), args);
      if ((cursor != null) && (cursor.moveToFirst())) {
        do
        {
          TransNode transNode = new TransNode();
          FileNode fileNode = new FileNode();
          int type = cursor.getInt(cursor.getColumnIndexOrThrow("finish_type"));
          // Types 2, 8, 1, 7, 5 and 6 each map to their own node type. Any other value, including
          // 4, falls back to downloadURL.
          if (type == 2) {
            transNode.type = TransNode.Type.upload;
          } else if (type == 8) {
            transNode.type = TransNode.Type.groupShareUpload;
          } else if (type == 1) {
            transNode.type = TransNode.Type.download;
          } else if (type == 7) {
            transNode.type = TransNode.Type.groupShareDownload;
          } else if (type == 5) {
            transNode.type = TransNode.Type.safeBoxDownload;
          } else if (type == 6) {
            transNode.type = TransNode.Type.safeBoxUpload;
          } else {
            transNode.type = TransNode.Type.downloadURL;
          }
          transNode.id = cursor.getString(cursor.getColumnIndexOrThrow("finish_task_id"));
          fileNode.contentId = cursor.getString(cursor.getColumnIndexOrThrow("finish_contentId"));
          fileNode.name = cursor.getString(cursor.getColumnIndexOrThrow("finish_name"));
          transNode.localPath = cursor.getString(cursor.getColumnIndexOrThrow("finish_loc_path"));
          fileNode.size = cursor.getLong(cursor.getColumnIndexOrThrow("finish_size"));
          fileNode.thumbUrl = cursor.getString(cursor.getColumnIndexOrThrow("finish_thumb_url"));
          // Unlike getDownloadFinishList, this also restores the parent id, group id, group path
          // and batch id, which are the group fields that insert writes.
          fileNode.parentId = cursor.getString(cursor.getColumnIndexOrThrow("finish_parentid"));
          fileNode.groupId = cursor.getString(cursor.getColumnIndexOrThrow("transfer_finish_file_group_id"));
          fileNode.groupPath = cursor.getString(cursor.getColumnIndexOrThrow("transfer_finish_file_group_path"));
          transNode.file = fileNode;
          transNode.batchID = cursor.getString(cursor.getColumnIndexOrThrow("transfer_finish_file_group_batchid"));
          TransferTaskInfo info = new TransferTaskInfo(transNode);
          info.getBase().setDownUrl(cursor.getString(cursor.getColumnIndexOrThrow("finish_down_url")));
          info.getBase().setThumbnailPath(cursor.getString(cursor.getColumnIndexOrThrow("finish_thumb_path")));
          info.getBase().setLastModifyTime(cursor.getLong(cursor.getColumnIndexOrThrow("finish_time")));
          info.getBase().setFileType(cursor.getInt(cursor.getColumnIndexOrThrow("finish_file_type")));
          info.getBase().setParentCatalogId(cursor.getString(cursor.getColumnIndexOrThrow("finish_parentid")));
          info.setFinished(true);
          // As in getDownloadFinishList, type 4 rows also copy the size onto the task info.
          if (type == 4) {
            info.setFileSize(fileNode.size);
          }
          result.add(info);
        } while (cursor.moveToNext());
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      closeCursor(cursor);
    }
    return result;
  }
  
  /**
   * Returns null for an empty user or content id, when no row matches, or when the query throws.
   * Otherwise only the first matching row is mapped.
   */
  public static CloudFileInfoModel getTaskInfoById(Context context, String user, String contentId, int taskType)
  {
    if ((TextUtils.isEmpty(user)) || (TextUtils.isEmpty(contentId))) {
      return null;
    }
    CloudFileInfoModel model = null;
    Cursor cursor = null;
    try
    {
      StringBuffer buffer = new StringBuffer();
      buffer.append("select * ");
      buffer.append(" from db_transfer_finished where finish_user = ?");
      buffer.append(" and finish_contentId = ?");
      buffer.append(" and finish_type = ?");
      cursor = DBUtils.query(context, buffer.toString(), new String[] { user, contentId, String.valueOf(taskType) });
      if ((cursor != null) && (cursor.moveToFirst()))
      {
        model = new CloudFileInfoModel();
        model.setFileID(cursor.getString(cursor.getColumnIndexOrThrow("finish_contentId")));
        model.setName(cursor.getString(cursor.getColumnIndexOrThrow("finish_name")));
        model.setLocalPath(cursor.getString(cursor.getColumnIndexOrThrow("finish_loc_path")));
        model.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("finish_size")));
        model.setThumbnailURL(cursor.getString(cursor.getColumnIndexOrThrow("finish_thumb_url")));
        model.setParentCatalogID(cursor.getString(cursor.getColumnIndexOrThrow("finish_parentid")));
        // finish_loc_path fills both the local path and the upload path of the model.
        model.setUploadPath(cursor.getString(cursor.getColumnIndexOrThrow("finish_loc_path")));
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      closeCursor(cursor);
    }
    return model;
  }
  
  /**
   * Returns false only for null info; otherwise it returns true whatever DBUtils.insert yields.
   * info.getNode().file is read for the group fields, so it must be non-null.
   */
  public static boolean insert(Context context, TransferTaskInfo info, String user)
  {
    if (info == null) {
      return false;
    }
    ContentValues values = new ContentValues();
    values.put("finish_task_id", info.getTaskId());
    values.put("finish_contentId", info.getContentId());
    values.put("finish_name", info.getFileName());
    values.put("finish_type", Integer.valueOf(info.getTaskType()));
    values.put("finish_user", user);
    values.put("finish_thumb_url", info.getThumbnailUrl());
    values.put("finish_down_url", info.getBase().getDownUrl());
    values.put("finish_thumb_path", info.getBase().getThumbnailPath());
    values.put("finish_loc_path", info.getLocalPath());
    values.put("finish_size", Long.valueOf(info.getFileSize()));
    values.put("transfer_finish_file_group_batchid", info.getNode().batchID);
    values.put("transfer_finish_file_group_id", info.getNode().file.groupId);
    values.put("transfer_finish_file_group_path", info.getNode().file.groupPath);
    // The insert time becomes finish_time, which the list queries sort on in descending order.
    values.put("finish_time", Long.valueOf(System.currentTimeMillis()));
    values.put("finish_file_type", Integer.valueOf(info.getFileType()));
    values.put("finish_parentid", info.getParentCatalogId());
    DBUtils.insert(context, "db_transfer_finished", values);
    // The message carrying the task info is sent only after the row has been handed to
    // DBUtils.insert.
    MessageCenter.getInstance().sendMessage(1073741865, info);
    return true;
  }
  
  /**
   * Returns true as soon as one row matches user, name and type, without reading the row's
   * contents. Query errors are printed and give false.
   */
  public static boolean isTaskExist(Context context, String user, String fileName, String taskType)
  {
    boolean exists = false;
    Cursor cursor = null;
    try
    {
      StringBuffer buffer = new StringBuffer();
      buffer.append("select * ");
      buffer.append(" from db_transfer_finished where finish_user = ?");
      buffer.append(" and finish_name = ?");
      buffer.append(" and finish_type = ?");
      cursor = DBUtils.query(context, buffer.toString(), new String[] { user, fileName, taskType });
      if ((cursor != null) && (cursor.moveToFirst())) {
        exists = true;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      closeCursor(cursor);
    }
    return exists;
  }
}
