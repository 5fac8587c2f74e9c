/*
 * Persists transfer tasks as rows of the HiCloudSdkTransList table through UserDbUtils: writers
 * insert, upsert, delete and change the state or size of rows, and readers turn matching rows back
 * into TransNode objects. Reading goes row by row through readTask into a TransInfo, which
 * TransConverter.fromTransInfo turns into a TransNode; writing goes from TransInfo through
 * toContentValues, so the two methods must use the same column names. Every public writer except
 * deleteTasksByType is static synchronized, so those writers share the class lock and never run at
 * the same time; the get readers and deleteTasksByType take no lock. Failures in most methods are
 * logged and reported through the return value rather than thrown.
 */
package com.huawei.mcs.cloud.trans.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.database.UserDbUtils;
import com.huawei.mcs.cloud.trans.base.convert.TransConverter;
import com.huawei.mcs.cloud.trans.base.database.model.TransInfo;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.common.CommonUtil;
import com.huawei.tep.utils.LogUtil2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stateless helper: every member is static and each call passes its own Context, so nothing is
 * shared between calls but the table and the class lock.
 */
public class TransListDb
{
    /**
     * 将指定方向中state为2、5、0的任务的state置为1 <br/>
     * 
     * @param context
     * @param type
     *            下载时匹配type为1、11的任务，否则匹配type为0、10的任务
     * @return int
     */
    public synchronized static int updateStateForType(Context context, TransNode.Type type)
    {
        // Upload is the default pair of types; a download widens nothing but swaps the pair, so
        // Type.download matches types 1 and 11 and any other Type matches 0 and 10.
        String typeVal1 = String.valueOf(0);
        String typeVal2 = String.valueOf(10);
        if (type == TransNode.Type.download)
        {
            typeVal1 = String.valueOf(1);
            typeVal2 = String.valueOf(11);
        }
        ContentValues values = new ContentValues();
        // Only the state column is written; rows whose state is 2, 5 or 0 in the chosen pair of
        // types move to state 1, and other states are left alone.
        values.put("state", 1);
        String stateVal1 = String.valueOf(2);
        String stateVal2 = String.valueOf(5);
        String stateVal3 = String.valueOf(0);
        String[] whereArgs =
            { stateVal1, stateVal2, stateVal3, typeVal1, typeVal2 };
        String selection = "(state=? OR state=? OR state=?) AND (type=? OR type=?)";
        UserDbUtils.update(context, "HiCloudSdkTransList", values, selection, whereArgs);
        // The result of the update is dropped, so 1 comes back even when no row matched.
        return 1;
    }

    /**
     * 从数据库中删除指定transID的任务 <br/>
     * 
     * @param context
     * @param transID
     * @return int
     */
    public synchronized static int deleteTask(Context context, String transID)
    {
        int iRet = -1;
        // A null id makes no call to the table and returns -1.
        if (null == transID)
        {
            return iRet;
        }
        String whereClause = "transID =?";
        String[] whereArgs = new String[]
            {
                transID
            };
        try
        {
            UserDbUtils.deleteRows(context, "HiCloudSdkTransList", whereClause, whereArgs);
        }
        catch (Exception e)
        {
            LogUtil2.error("HiCloudSdkTransListDb", "delete Exception.", e);
            // -1 tells the caller the delete threw; 1 below means only that no exception came out,
            // not that a row with this id existed.
            return iRet;
        }
        iRet = 1;
        return iRet;
    }

    /**
     * 更新transNode状态 <br/>
     * 
     * @param context
     * @param transID
     * @param state
     * @return int
     */
    public synchronized static int updateTaskState(Context context, String transID, int state)
    {
        ContentValues values = new ContentValues();
        values.put("state", state);
        String whereClause = "transID=?";
        String[] whereArgs = new String[]
            {
                transID
            };
        // The row count from the update is dropped and 0 is always returned, so callers cannot
        // tell whether transID matched any row.
        UserDbUtils.update(context, "HiCloudSdkTransList", values, whereClause, whereArgs);
        return 0;
    }

    /**
     * 更新数据库transNode中已传输大小 <br/>
     * 
     * @param context
     * @param transID
     * @param transSize
     * @return int
     */
    public synchronized static int updateTransSize(Context context, String transID, long[] transSize)
    {
        ContentValues values = new ContentValues();
        // Only the first element of the array is stored, so the caller must pass a non-null array
        // with at least one element; for {2048, 4096} the row gets transSize 2048.
        values.put("transSize", transSize[0]);
        String whereClause = "transID=?";
        String[] whereArgs = new String[]
            {
                transID
            };
        UserDbUtils.update(context, "HiCloudSdkTransList", values, whereClause, whereArgs);
        return 0;
    }

    /**
     * 将transNode列表交给数据库工具类处理 <br/>
     * 
     * @param context
     * @param transNodes
     * @param replace
     * @return int
     */
    public synchronized static int insertTasks(Context context, List<TransNode> transNodes, boolean replace)
    {
        // All work, including how replace is used, happens in UserDbUtils.updateTransReserved;
        // this method only takes the class lock and returns 0.
        UserDbUtils.updateTransReserved(context, transNodes, replace);
        return 0;
    }

    /**
     * 从数据库中删除对应的transNode的列表 <br/>
     * 
     * @param context
     * @param transIDList
     * @return int
     */
    public synchronized static int deleteTasks(Context context, String[] transIDList)
    {
        // An id array that CommonUtil reports as empty returns -1 before any delete.
        if (CommonUtil.isEmpty(transIDList))
        {
            return -1;
        }
        // Stays 0 if deleteEach throws, so a failed delete returns 0 rather than the -1 used for
        // an empty id array.
        int iRet = 0;
        String whereClause = "transID =?";
        try
        {
            // deleteEach gets the single-placeholder clause together with the whole id array, and
            // its return value is passed straight back to the caller.
            iRet = UserDbUtils.deleteEach(context, "HiCloudSdkTransList", whereClause, transIDList);
        }
        catch (Exception e)
        {
            LogUtil2.error("HiCloudSdkTransListDb", "delete Exception.", e);
        }
        return iRet;
    }

    /**
     * 保存或更新数据库中的transNode <br/>
     * 
     * @param context
     * @param transNodes
     * @return long
     */
    public synchronized static long saveOrUpdateTasks(Context context, ArrayList<TransInfo> transNodes)
    {
        // A null or empty list returns -1 before the account is read or the table is touched.
        if ((null == transNodes) || (transNodes.isEmpty()))
        {
            return -1;
        }
        long insertRet = 0;
        try
        {
            // 获取本地账户
            String account = McsConfig.getString("user_account");
            // With no user_account in McsConfig nothing is written and 0 comes back, which is also
            // the value a later exception leaves.
            if (account == null)
            {
                return insertRet;
            }

            ArrayList<TransInfo> updataNodes = new ArrayList<TransInfo>();
            Iterator<TransInfo> iter = transNodes.iterator();
            if (iter == null)
            {
                return -1;
            }
            else
            {
                // When the table has no rows or the id query throws, queryTransIds returns null,
                // matching is skipped and every node in the list goes to the insert.
                ArrayList<String> transIds = queryTransIds(context);
                if (transIds != null)
                {
                    while (iter.hasNext())
                    {
                        TransInfo trans = iter.next();
                        // Each node is compared with all stored ids until the first equal one;
                        // null ids read from the table are skipped so equals is never called on
                        // null.
                        for (String transID : transIds)
                        {
                            if (transID == null)
                            {
                                continue;
                            }
                            if (transID.equals(trans.transID))
                            {
                                updataNodes.add(trans);
                                // Removing through the iterator changes the caller's own list:
                                // after this loop it holds only new tasks. For input [A, B, C]
                                // with B already stored, the caller's list becomes [A, C] and
                                // updataNodes holds [B].
                                iter.remove();
                                break;
                            }
                        }
                    }
                }
            }
            // toContentValuesList returns null rather than an empty list when nothing matched.
            ArrayList<ContentValues> updataListContents = toContentValuesList(updataNodes);
            if (transNodes != null)
            {
                // The remaining, unmatched nodes go to insertRows; in the [A, C] example both are
                // inserted and insertRet holds the insert result.
                insertRet = UserDbUtils.insertRows(context, "HiCloudSdkTransList", toContentValuesList(transNodes));
            }
            // The nodes already in the table are updated as well.
            if (!updataNodes.isEmpty())
            {
                // When some nodes matched, insertRet is overwritten with the upsert result, so the
                // method returns the insert result only when no node was already stored.
                insertRet = UserDbUtils.upsertRows(context, "HiCloudSdkTransList", updataListContents);
            }
        }
        catch (Exception e)
        {
            LogUtil2.error("HiCloudSdkTransListDb", "insertOrUpdate, Exception.", e);
        }
        return insertRet;
    }

    /**
     * 对列表transNodeList生成contenlist <br/>
     * 
     * @param transNodeList
     * @return ArrayList<ContentValues>
     */
    private static ArrayList<ContentValues> toContentValuesList(ArrayList<TransInfo> transNodeList)
    {
        // An empty or null input gives null, not an empty list; callers must be ready to pass on
        // or check a null.
        if ((transNodeList == null) || (transNodeList.isEmpty()))
        {
            return null;
        }
        ArrayList<ContentValues> contents = new ArrayList<ContentValues>();
        for (TransInfo trans : transNodeList)
        {
            // One ContentValues per node, in the same order as the input list.
            ContentValues item = toContentValues(trans);
            contents.add(item);
        }
        return contents;
    }

    /**
     * trans类型转contentvalues <br/>
     * 
     * @param node
     * @return ContentValues
     */
    private static ContentValues toContentValues(TransInfo node)
    {
        ContentValues valuesTemp = new ContentValues();
        valuesTemp.put("transID", node.transID);
        valuesTemp.put("batchID", node.batchID);
        valuesTemp.put("type", node.type);
        valuesTemp.put("remotePath", node.remotePath);
        valuesTemp.put("remoteUrl", node.remoteUrl);
        valuesTemp.put("localPath", node.localPath);
        valuesTemp.put("contentID", node.contentID);
        valuesTemp.put("parentCatalogID", node.parentCatalogID);
        valuesTemp.put("taskID", node.taskID);
        valuesTemp.put("contentName", node.contentName);
        valuesTemp.put("contentSuffix", node.contentSuffix);
        // size is stored as its decimal string, for example 1048576 becomes "1048576", while
        // readTask reads the column back with getLong.
        valuesTemp.put("size", String.valueOf(node.size));
        valuesTemp.put("etag", node.etag);
        valuesTemp.put("fileVersion", node.fileVersion);
        valuesTemp.put("digest", node.digest);
        valuesTemp.put("createTime", node.createTime);
        valuesTemp.put("clearTime", node.clearTime);
        valuesTemp.put("state", node.state);
        valuesTemp.put("URLExpireTime", node.urlExpireTime);
        valuesTemp.put("transSize", node.transSize);
        valuesTemp.put("pauseTime", node.pauseTime);
        valuesTemp.put("resumeTime", node.resumeTime);
        valuesTemp.put("finishTime", node.finishTime);
        // The column name queneOrder is the one readTask reads; both sides must change together or
        // queueOrder will not round-trip.
        valuesTemp.put("queneOrder", node.queueOrder);
        valuesTemp.put("mode", node.mode);
        valuesTemp.put("param", node.param);
        valuesTemp.put("localThumbPath", node.localThumbPath);
        valuesTemp.put("fullPathInID", node.fullPathInID);
        valuesTemp.put("shareParentID", node.shareParentID);
        valuesTemp.put("Reserver1", node.reserver1);
        valuesTemp.put("Reserver2", node.reserver2);
        valuesTemp.put("Reserver3", node.reserver3);
        valuesTemp.put("Reserver4", node.reserver4);
        return valuesTemp;
    }

    /**
     * 从游标当前行读取任务 <br/>
     * 
     * @param cursor
     * @return TransInfo
     */
    private static TransInfo readTask(Cursor cursor)
    {
        // Reads the cursor's current row only and does not move the cursor; the caller positions
        // it and advances it.
        TransInfo node = new TransInfo();
        node.transID = cursor.getString(cursor.getColumnIndex("transID"));
        node.batchID = cursor.getString(cursor.getColumnIndex("batchID"));
        node.type = cursor.getInt(cursor.getColumnIndex("type"));
        node.remotePath = cursor.getString(cursor.getColumnIndex("remotePath"));
        node.remoteUrl = cursor.getString(cursor.getColumnIndex("remoteUrl"));
        node.localPath = cursor.getString(cursor.getColumnIndex("localPath"));
        node.contentID = cursor.getString(cursor.getColumnIndex("contentID"));
        node.parentCatalogID = cursor.getString(cursor.getColumnIndex("parentCatalogID"));
        node.taskID = cursor.getString(cursor.getColumnIndex("taskID"));
        node.contentName = cursor.getString(cursor.getColumnIndex("contentName"));
        node.contentSuffix = cursor.getString(cursor.getColumnIndex("contentSuffix"));
        // Every column written by toContentValues is read back here under the same name, so adding
        // a field means adding it in both methods.
        node.size = cursor.getLong(cursor.getColumnIndex("size"));
        node.etag = cursor.getString(cursor.getColumnIndex("etag"));
        node.fileVersion = cursor.getString(cursor.getColumnIndex("fileVersion"));
        node.digest = cursor.getString(cursor.getColumnIndex("digest"));
        node.createTime = cursor.getString(cursor.getColumnIndex("createTime"));
        node.clearTime = cursor.getString(cursor.getColumnIndex("clearTime"));
        node.state = cursor.getInt(cursor.getColumnIndex("state"));
        node.urlExpireTime = cursor.getString(cursor.getColumnIndex("URLExpireTime"));
        node.transSize = cursor.getLong(cursor.getColumnIndex("transSize"));
        node.pauseTime = cursor.getString(cursor.getColumnIndex("pauseTime"));
        node.resumeTime = cursor.getString(cursor.getColumnIndex("resumeTime"));
        node.finishTime = cursor.getString(cursor.getColumnIndex("finishTime"));
        // Same queneOrder column name as the writer, mapped back into the queueOrder field.
        node.queueOrder = cursor.getInt(cursor.getColumnIndex("queneOrder"));
        node.mode = cursor.getInt(cursor.getColumnIndex("mode"));
        node.param = cursor.getString(cursor.getColumnIndex("param"));
        node.localThumbPath = cursor.getString(cursor.getColumnIndex("localThumbPath"));
        node.fullPathInID = cursor.getString(cursor.getColumnIndex("fullPathInID"));
        node.shareParentID = cursor.getString(cursor.getColumnIndex("shareParentID"));
        node.reserver1 = cursor.getString(cursor.getColumnIndex("Reserver1"));
        node.reserver2 = cursor.getString(cursor.getColumnIndex("Reserver2"));
        node.reserver3 = cursor.getString(cursor.getColumnIndex("Reserver3"));
        node.reserver4 = cursor.getString(cursor.getColumnIndex("Reserver4"));
        return node;
    }

    /**
     * 根据type值删除数据库中对应的transnode
     * 
     * @param context
     * @param type void
     */
    public static void deleteTasksByType(Context context, int type)
    {
        try
        {
            // Deletes every row of the given type; any exception only has its stack trace printed,
            // and the caller gets no result either way.
            String deleteSql = "type" + "=?";
            String[] deleteSqlArgs = new String[]
                {
                    String.valueOf(type)
                };
            UserDbUtils.deleteRows(context, "HiCloudSdkTransList", deleteSql, deleteSqlArgs);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 获取资料库中type为1,0,11,10的transnode <br/>
     * 
     * @param context
     * @return TransNode[]
     */
    public static TransNode[] getFileTasks(Context context)
    {
        // The result starts empty, so a null cursor, an empty table or an exception all lead to an
        // empty array instead of null.
        List<TransNode> result = new ArrayList<TransNode>();
        Cursor cursor = null;
        try
        {
            String selection = "type =? OR type=? OR type=? OR type=? ";
            String[] selectionArgs = new String[]
                {
                    String.valueOf(1), String.valueOf(0), String.valueOf(10), String.valueOf(11)
                };
            cursor = UserDbUtils.query(context, "HiCloudSdkTransList", null, selection, selectionArgs, null, null, null);
            // Rows are visited from moveToFirst until isAfterLast, and each one becomes a
            // TransNode through readTask and TransConverter.fromTransInfo.
            if ((null != cursor) && (cursor.getCount() > 0))
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    final TransInfo task = TransListDb.readTask(cursor);
                    TransNode node = TransConverter.fromTransInfo(task);
                    result.add(node);
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            LogUtil2.error("HiCloudSdkTransListDb", "queryFileTask, query Exception.", e);
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        // If an exception stops the loop part way through, the nodes already read are still
        // returned; the cursor has been closed in the finally block in every case.
        return result.toArray(new TransNode[result.size()]);
    }

    /**
     * 删除数据库中transID在给定列表中的transNode <br/>
     * 
     * @param context
     * @param idList
     * @return int
     */
    public synchronized static int deleteTasksByIdList(Context context, String idList)
    {
        int iRet = -1;
        if (TextUtils.isEmpty(idList))
        {
            return iRet;
        }
        // idList is placed verbatim inside in(...), with no bound arguments, so the caller must
        // pass a list already written in SQL form, for example 'a','b'.
        String whereClause = "transID in(" + idList + ")";
        try
        {
            UserDbUtils.deleteRows(context, "HiCloudSdkTransList", whereClause, null);
        }
        catch (Exception e)
        {
            LogUtil2.error("HiCloudSdkTransListDb", "delete Exception.", e);
            return iRet;
        }
        iRet = 1;
        return iRet;
    }

    /**
     * 将transNode列表交给数据库工具类保存
     * 
     * @param context
     * @param transNodeList
     * @return int
     */
    public synchronized static int replaceTasks(Context context, ArrayList<TransNode> transNodeList)
    {
        // UserDbUtils.updateTransStates does all the work; the method only takes the class lock
        // and always returns 0.
        UserDbUtils.updateTransStates(context, transNodeList);
        return 0;
    }

    /**
     * 获取type为4,5的transnode列表 <br/>
     * 
     * @param context
     * @return TransNode[]
     */
    public static TransNode[] getBackupTasks(Context context)
    {
        List<TransNode> result = new ArrayList<TransNode>();
        Cursor cursor = null;
        try
        {
            // Same read loop as getFileTasks, but it selects rows whose type is 4 or 5.
            String selection = "type =? OR type=?";
            String[] selectionArgs = new String[]
                {
                    String.valueOf(4),
                    String.valueOf(5)
                };
            cursor = UserDbUtils.query(context, "HiCloudSdkTransList", null, selection, selectionArgs, null, null, null);
            if ((null != cursor) && (cursor.getCount() > 0))
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    final TransInfo task = TransListDb.readTask(cursor);
                    TransNode node = TransConverter.fromTransInfo(task);
                    result.add(node);
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            LogUtil2.error("HiCloudSdkTransListDb", "queryBakTask, query Exception.", e);
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        return result.toArray(new TransNode[result.size()]);
    }

    /**
     * 获取类型为2的transList <br/>
     * 
     * @param context
     * @return TransNode[]
     */
    public static TransNode[] getTasksOfType2(Context context)
    {
        List<TransNode> result = new ArrayList<TransNode>();
        Cursor cursor = null;
        try
        {
            // Same read loop again, selecting only rows with type 2; its error log reuses the
            // queryFileTask text.
            String selection = "type=?";
            String[] selectionArgs = new String[]
                {
                    String.valueOf(2)
                };
            cursor = UserDbUtils.query(context, "HiCloudSdkTransList", null, selection, selectionArgs, null, null, null);
            if ((null != cursor) && (cursor.getCount() > 0))
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    final TransInfo task = TransListDb.readTask(cursor);
                    TransNode node = TransConverter.fromTransInfo(task);
                    result.add(node);
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            LogUtil2.error("HiCloudSdkTransListDb", "queryFileTask, query Exception.", e);
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        return result.toArray(new TransNode[result.size()]);
    }

    /**
     * 将state为2,5,0且type为1,0,11,10的transNode的state置为1 <br/>
     * 
     * @param context
     * @return int
     */
    public synchronized static int resetTaskStates(Context context)
    {
        ContentValues values = new ContentValues();
        values.put("state", 1);
        String whereClause =
            "(state=? OR state=? OR state=?) AND "
                + "(type=? OR type=? OR type=? OR type=?)";
        // Arguments bind in order: 2, 5, 0 go to the state placeholders and 1, 0, 11, 10 to the
        // type ones, so this covers both type pairs of updateStateForType in one update, and the
        // result is likewise dropped and 1 returned.
        String[] whereArgs =
            { String.valueOf(2), String.valueOf(5), String.valueOf(0), String.valueOf(1), String.valueOf(0),
                String.valueOf(11), String.valueOf(10) };
        UserDbUtils.update(context, "HiCloudSdkTransList", values, whereClause, whereArgs);
        return 1;
    }

    /**
     * 将state为4,1且type为1,0,11,10的transNode的state修改为0 <br/>
     * 
     * @param context
     * @return int
     */
    public synchronized static int resetPausedTasks(Context context)
    {
        ContentValues values = new ContentValues();
        // Moves rows of types 1, 0, 11 and 10 from state 4 or 1 to state 0.
        values.put("state", 0);
        String whereClause =
            "(state=? OR state=?) AND "
                + "(type=? OR type=? OR type=? OR type=?)";
        String[] whereArgs =
            { String.valueOf(4), String.valueOf(1), String.valueOf(1), String.valueOf(0), String.valueOf(11),
                String.valueOf(10) };
        // Unlike the other state updates, this one returns the value from UserDbUtils.update to
        // the caller.
        return UserDbUtils.update(context, "HiCloudSdkTransList", values, whereClause, whereArgs);
    }

    /**
     * get all tasks'id
     * 
     * @return ArrayList<String>
     */
    private static ArrayList<String> queryTransIds(Context context)
    {
        ArrayList<String> transIds = null;
        Cursor cursor = null;
        try
        {
            cursor = UserDbUtils.query(context, "HiCloudSdkTransList", new String[]
                { "transID" }, null, null, null, null, null);
            // moveToFirst returning false on an empty result leaves transIds null, so callers see
            // null for both an empty table and a failed query.
            if ((cursor != null) && (cursor.moveToFirst()))
            {
                transIds = new ArrayList<String>();
                int primaryKeyValue = cursor.getColumnIndex("transID");
                do
                {
                    // The column index is looked up once before the loop and used for every row;
                    // ids are kept in cursor order, and duplicates or nulls are kept as read.
                    transIds.add(cursor.getString(primaryKeyValue));
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if ((cursor != null) && (!cursor.isClosed()))
            {
                cursor.close();
            }
        }
        // The cursor is closed in finally when it is still open, whether the loop ended normally
        // or by an exception.
        return transIds;
    }
}
