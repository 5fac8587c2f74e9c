package com.huawei.mcs.cloud.trans.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.database.UserDbUtils;
import com.huawei.mcs.cloud.trans.base.database.record.TransTaskRecord;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * UploadTaskDb <br>
 * To manage uploading tasks database.<br>
 */
public class UploadTaskDb {
    
    /**
     * Insert a uploading task info to database, or update the existing one
     * with the same catalog and local path.<br>
     * 
     * @param context Context
     * @param task TransTaskRecord
     * @return long
     */
    public static long insert(Context context, TransTaskRecord task) {
        if (task == null) {
            return -1;
        }
        
        if (task.parentCatalogId == null) {
            return 0;
        }
        TransTaskRecord file = queryByLocalPath(context, task.parentCatalogId, task.localPath);
        try {
            if (McsConfig.getString("user_account") == null) {
                return 0;
            }
            ContentValues values = new ContentValues();
            values.put("type", task.type);
            values.put("remotePath", task.remotePath);
            values.put("remoteUrl", task.remoteUrl);
            values.put("localPath", task.localPath);
            values.put("contentID", task.contentId);
            values.put("parentCatalogID", task.parentCatalogId);
            values.put("taskID", task.taskId);
            values.put("contentName", task.contentName);
            values.put("contentSuffix", task.contentSuffix);
            values.put("size", task.size);
            values.put("etag", task.etag);
            values.put("fileVersion", task.fileVersion);
            values.put("digest", task.digest);
            values.put("createTime", task.createTime);
            values.put("clearTime", task.clearTime);
            values.put("state", task.state);
            values.put("group_id", task.groupId);
            values.put("group_path", task.groupPath);

            if (file == null) {
                return UserDbUtils.insertRow(context, "HiCloudSdkUploadTask", values);
            } else {
                return UserDbUtils.updateRows(context, "HiCloudSdkUploadTask", values, "parentCatalogID=? AND localPath=?",
                    new String[] { task.parentCatalogId, task.localPath });
            }

        } catch (Exception e) {
            LogUtil2.error("HiCloudSdkUploadTaskDb", "insert Exception.", e);
            return 0;
        }
    }
    
    /**
     * Delete uploading task info from database by task id.
     * 
     * @param context Context
     * @param taskId String
     * @return int
     */
    public static int deleteByTaskId(Context context, String taskId) {
        if (taskId == null) {
            return -1;
        }
        
        try {
            String selection = "taskID =?";
            String[] selectionArgs = new String[] { taskId };

            UserDbUtils.deleteRows(context, "HiCloudSdkUploadTask", selection, selectionArgs);
        } catch (Exception e) {
            LogUtil2.error("HiCloudSdkUploadTaskDb", "delete Exception.",e);
        }
        return -1;
    }
    
    /**
     * Query uploading task info by parent catalog id and local path from database.
     * 
     * @param context Context
     * @param remoteCatalogID String
     * @param localPath String
     * @return TransTaskRecord
     */
    public static TransTaskRecord queryByLocalPath(Context context, String remoteCatalogID, String localPath) {

        if (StringUtils.isEmpty(remoteCatalogID)){
            return null;
        }

        String selection = "parentCatalogID =?"+" AND localPath =?";
        String[] selectionArgs = new String[] { remoteCatalogID ,localPath};
        Cursor cursor = null;
        try{
            cursor = UserDbUtils.query(context,"HiCloudSdkUploadTask",null,selection,selectionArgs,null,null,null);
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }

            cursor.moveToFirst();
            return toTask(cursor);
        } catch (Exception e) {
            LogUtil2.error("HiCloudSdkUploadTaskDb", "queryByRemotePath query Exception.", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Update the state of uploading tasks whose parent catalog id and local path
     * are in the given lists; performed only if both lists are not empty.
     *
     * @param context Context
     * @param catalogIds String, SQL list of parent catalog ids
     * @param localPaths String, SQL list of local paths
     * @param stateTo int
     * @return int
     */
    public static int updateStateIn(Context context, String catalogIds , String localPaths, int stateTo) {

        if (TextUtils.isEmpty(catalogIds)||TextUtils.isEmpty(localPaths)){
            return -1;
        }

        try {
            if (McsConfig.getString("user_account") == null) {
                return 0;
            }

            String selection = "parentCatalogID in("+catalogIds+") AND localPath in("+localPaths+")";

            ContentValues values = new ContentValues();
            values.put("state", stateTo);

            return UserDbUtils.updateRows(context, "HiCloudSdkUploadTask", values,selection ,null);
        } catch (Exception e) {
            LogUtil2.error("HiCloudSdkUploadTaskDb", "updateStateByRemotePath Exception.", e);
        }
        return 0;
    }

    /**
     * Update the state of the uploading task with the given parent catalog id
     * and local path.<br>
     * 
     * @param context Context
     * @param remoteCatalogID String
     * @param localPath String
     * @param state int
     * @return int
     */
    public static int updateState(Context context, String remoteCatalogID, String localPath,int state) {
        if (remoteCatalogID == null) {
            return -1;
        }

        try {
            if (McsConfig.getString("user_account") == null) {
                return 0;
            }

            String selection = "parentCatalogID=?"+" AND localPath=?";
            String[] selectionArgs = new String[] { remoteCatalogID,localPath };

            ContentValues values = new ContentValues();
            values.put("state",state);

            return UserDbUtils.updateRows(context, "HiCloudSdkUploadTask", values, selection,selectionArgs);
        } catch (Exception e) {
            LogUtil2.error("HiCloudSdkUploadTaskDb", "updateStateByRemotePath Exception.", e);
        }
        return 0;
    }

    /**
     * Query uploading task info by parent catalog id and local path from
     * database, skipping tasks whose state is 10000. <br>
     * 
     * @param context Context
     * @param remoteCatalogID String
     * @param localPath String
     * @return TransTaskRecord
     */
    public static TransTaskRecord queryActiveByLocalPath(Context context, String remoteCatalogID, String localPath) {
        if (StringUtils.isEmpty(remoteCatalogID)){
            return null;
        }
        String selection = "parentCatalogID =?"+" AND localPath =?"+" AND state <>?";
        String[] selectionArgs = new String[] { remoteCatalogID, localPath, String.valueOf(10000) };
        Cursor cursor = null;
        try{
            cursor = UserDbUtils.query(context,"HiCloudSdkUploadTask",null,selection,selectionArgs,null,null,null);
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }

            cursor.moveToFirst();
            return toTask(cursor);
        } catch (Exception e) {
            LogUtil2.error("HiCloudSdkUploadTaskDb", "queryByRemotePath query Exception.", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Query uploading task info by given task state from database.
     * 
     * @param context Context
     * @param taskState State
     * @return TransTaskRecord
     */
    public static TransTaskRecord queryByState(Context context, String taskState) {
        Cursor cursor = null;

        try {
            String selection = "state =?";
            String[] selectionArgs = new String[] { taskState };
            cursor = UserDbUtils.query(context,"HiCloudSdkUploadTask",null,selection,selectionArgs,null,null,null);

            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }

            cursor.moveToFirst();
            return toTask(cursor);
        } catch (Exception e) {
            LogUtil2.error("HiCloudSdkUploadTaskDb", "queryByState query Exception.", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Convert cursor to uploading task info.<br>
     * 
     * @param cursor Cursor
     * @return TransTaskRecord
     */
    private static TransTaskRecord toTask(Cursor cursor) {
        TransTaskRecord task = new TransTaskRecord();
        task.type = cursor.getInt(cursor.getColumnIndex("type"));
        task.remotePath = cursor.getString(cursor.getColumnIndex("remotePath"));
        task.remoteUrl = cursor.getString(cursor.getColumnIndex("remoteUrl"));
        task.localPath = cursor.getString(cursor.getColumnIndex("localPath"));
        task.contentId = cursor.getString(cursor.getColumnIndex("contentID"));
        task.parentCatalogId = cursor.getString(cursor.getColumnIndex("parentCatalogID"));
        task.taskId = cursor.getString(cursor.getColumnIndex("taskID"));
        task.contentName = cursor.getString(cursor.getColumnIndex("contentName"));
        task.contentSuffix = cursor.getString(cursor.getColumnIndex("contentSuffix"));
        task.size = cursor.getLong(cursor.getColumnIndex("size"));
        task.etag = cursor.getString(cursor.getColumnIndex("etag"));
        task.fileVersion = cursor.getString(cursor.getColumnIndex("fileVersion"));
        task.digest = cursor.getString(cursor.getColumnIndex("digest"));
        task.createTime = cursor.getString(cursor.getColumnIndex("createTime"));
        task.clearTime = cursor.getString(cursor.getColumnIndex("clearTime"));
        task.state = cursor.getInt(cursor.getColumnIndex("state"));
        task.groupPath = cursor.getString(cursor.getColumnIndex("group_path"));
        task.groupId = cursor.getString(cursor.getColumnIndex("group_id"));
        return task;
    }
    
    /**
     * Query overdue uploading task ids from database.<br>
     * @param context Context
     * @return List<String>
     */
    public static List<String> queryOverdueTaskIds(Context context) {
        
        Cursor cursor = null;
        try {
            cursor = UserDbUtils.query(context, "HiCloudSdkUploadTask", new String[]{"taskID","createTime","clearTime"}, null, null, null, null, null);
            List<String> files = new ArrayList<String>();
            
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }
            cursor.moveToFirst();
            do {
                String taskid = getOverdueTaskId(cursor);
                if (taskid != null) {
                    files.add(taskid);
                }
            } while (cursor.moveToNext());

            return files;
        } catch (Exception e) {
            LogUtil2.error("HiCloudSdkUploadTaskDb", "queryByRemotePath query Exception.", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /* Judge whether uploading task is overdue or not */
    private static boolean isOverTime(String startTime, String endTime) {

        boolean isOverdue = false;
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date begin = df.parse(startTime);
            Date end = df.parse(endTime);
            long between = (end.getTime() - begin.getTime());// 得到两者的毫秒数
            if(between > (long)((Integer)McsConfig.getObject("hiCloud_Upload_ExpireTime"))*24*60*60*1000){
                isOverdue = true;
            } 
            return isOverdue;
        }
         catch (Exception e) {
            LogUtil2.error("HiCloudSdkUploadTaskDb", "isOverTime7Days Exception ", e);
        }   
          return isOverdue;
    }
    
    /* Get overdue task from given task by clear time. */
    private static String getOverdueTaskId(Cursor cursor) {
        String taskId = null;

        String start = cursor.getString(cursor.getColumnIndex("createTime"));
        String end = cursor.getString(cursor.getColumnIndex("clearTime"));

        boolean isOverTime7Days = isOverTime(start, end);
        if (isOverTime7Days) {
            taskId = cursor.getString(cursor.getColumnIndex("taskID"));
        }

        return taskId;
    }

    /**
     * Delete uploading task info whose state is 10000 from database by
     * parent catalog id and local path.
     *
     * @param context Context
     * @param remoteCatalogID String
     * @param localPath String
     * @return int
     */
    public static int deleteByLocalPath(Context context, String remoteCatalogID, String localPath) {
        if (remoteCatalogID == null) {
            return -1;
        }

        try {
            String selection = "parentCatalogID =?"+" AND localPath=?"+" AND state=?";
            String[] selectionArgs = new String[] { remoteCatalogID ,localPath,String.valueOf(10000)};

            UserDbUtils.deleteRows(context, "HiCloudSdkUploadTask", selection, selectionArgs);
        } catch (Exception e) {
            LogUtil2.error("HiCloudSdkUploadTaskDb", "delete Exception.",e);
        }
        return -1;
    }

    /**
     * Update uploading task info to database.<br>
     * 
     * @param context Context
     * @param task TransTaskRecord
     * @return int
     */
    public static int update(Context context, TransTaskRecord task) {

        if (task == null) {
            return -1;
        }

        try {
            if (McsConfig.getString("user_account") == null) {
                return 0;
            }
            ContentValues values = new ContentValues();
            if (task.remotePath != null) {
                values.put("remotePath", task.remotePath);
            }
            if (task.remoteUrl != null) {
                values.put("remoteUrl", task.remoteUrl);
            }
            if (task.localPath != null) {
                values.put("localPath", task.localPath);
            }
            if (task.contentId != null) {
                values.put("contentID", task.contentId);
            }
            if (task.taskId != null) {
                values.put("taskID", task.taskId);
            }
            if (task.contentName != null) {
                values.put("contentName", task.contentName);
            }

            values.put("createTime", task.createTime);
            values.put("clearTime", task.clearTime);
            values.put("state", 0);

            String selection = "remotePath=?";
            String[] selectionArgs = new String[] { task.remotePath };

            return UserDbUtils.updateRows(context, "HiCloudSdkUploadTask", values, selection, selectionArgs);
        } catch (Exception e) {
            LogUtil2.error("HiCloudSdkUploadTaskDb", "update Exception.", e);
            return 0;
        }

    }
}
