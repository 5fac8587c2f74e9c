/*
 * Stores and reads ContentCacheModel rows in the HiCloudSdkFileCache table through UserDbUtils.
 * The contentID column serves as the lookup key for single-row reads, updates and deletes, and
 * parentCatalogID groups rows into folder listings. insertOrUpdate first asks existsByContentId,
 * then hands off to update or insert, and readFromCursor turns each row back into a model for
 * every query method. Each public method catches its own exceptions, logs them and returns a
 * fallback value (-1, 0, null or a possibly partial list) instead of throwing. No state is kept
 * between calls, and each query opens and closes its own cursor.
 */
package com.huawei.mcs.cloud.file.cache2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.database.UserDbUtils;
import com.huawei.mcs.cloud.file.cache.db.model.ContentCacheModel;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.tep.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class FolderViewFileCacheDb
{
    /**
     * Null-tolerant cursor close; only countByParentId uses it, while the other methods close
     * their cursors inline in finally blocks.
     */
    private static void closeCursor(Cursor cursor)
    {
        if (cursor != null)
        {
            cursor.close();
        }
    }

    /**
     * 查询失败时按已存在处理，返回true
     */
    private static boolean existsByContentId(Context cxt, String contentId)
    {
        // A null or empty ID counts as absent, so insertOrUpdate takes the insert path for such an
        // entity.
        if (TextUtils.isEmpty(contentId))
        {
            return false;
        }
        Cursor tmpcursor = null;
        try
        {
            // All columns are fetched, but only the row count is read; any count above zero means
            // the ID exists.
            tmpcursor = UserDbUtils.query(cxt, "HiCloudSdkFileCache", null, "contentID =?",
                    new String[] { contentId }, null, null, null);
            if (tmpcursor != null)
            {
                int rowCount = tmpcursor.getCount();
                if (rowCount > 0)
                {
                    return true;
                }
            }
        }
        catch (Exception exp)
        {
            LogUtil.logException("folderViewFileCacheTableDb", "querySingleFolderViewFolderCache query Exception.", exp);
            // Reporting existence here sends insertOrUpdate to update, which affects only rows
            // already matching contentID.
            return true;
        }
        finally
        {
            // The finally block runs even after the early return true inside try, so the cursor is
            // closed on every path.
            if (tmpcursor != null)
            {
                tmpcursor.close();
            }
        }
        return false;
    }

    /**
     * Returns -1 for a null entity, and 0 when no user account is configured or an exception
     * occurs; otherwise it returns whatever insertRow reports.
     */
    public static long insert(Context cxt, ContentCacheModel entity)
    {
        try
        {
            if (null == entity)
            {
                return -1;
            }
            // The account value only gates the write; it is not stored in the row.
            String userAccount = McsConfig.getString("user_account");
            if (null != userAccount)
            {
                ContentValues values = new ContentValues();
                // Every column is written, including null strings, unlike update, which skips
                // empty values.
                values.put("contentID", entity.contentId);
                values.put("parentCatalogID", entity.parentCatalogId);
                values.put("contentName", entity.contentName);
                values.put("contentSort", entity.contentSort);
                values.put("contentSize", entity.contentSize);
                values.put("contentType", entity.contentType);
                values.put("thumbnailURL", entity.thumbnailUrl);
                values.put("Reserver1", entity.reserver1);
                values.put("updateTime", entity.updateTime);
                values.put("uploadTime", entity.uploadTime);
                values.put("digest", entity.digest);
                values.put("fileEtag", entity.fileEtag);
                values.put("fileVersion", entity.fileVersion);
                values.put("remoteFullpath", entity.remoteFullpath);
                return UserDbUtils.insertRow(cxt, "HiCloudSdkFileCache", values);
            }
        }
        catch (Exception exp)
        {
            LogUtil.logException("folderViewFileCacheTableDb", "insertFolderViewFileCache insert Exception.", exp);
        }
        return 0;
    }

    /**
     * Returns -1 for a null entity and 0 for a missing account or an exception; otherwise it
     * returns update's row count or insert's result.
     */
    public static long insertOrUpdate(Context cxt, ContentCacheModel entity)
    {
        try
        {
            if (null == entity)
            {
                return -1;
            }
            String userAccount = McsConfig.getString("user_account");
            if (null != userAccount)
            {
                // The existence check and the write are two separate database calls made one after
                // the other.
                boolean existflag = FolderViewFileCacheDb.existsByContentId(cxt, entity.contentId);
                if (existflag)
                {
                    return FolderViewFileCacheDb.update(cxt, entity);
                }
                else
                {
                    return FolderViewFileCacheDb.insert(cxt, entity);
                }
            }
        }
        catch (Exception exp)
        {
            LogUtil.logException("folderViewFileCacheTableDb", "insertFolderViewFileCache insert Exception.", exp);
        }
        return 0;
    }

    /**
     * Reads the row at the cursor's current position without moving the cursor. The column names
     * must match those that insert and update write.
     */
    private static ContentCacheModel readFromCursor(Cursor cursor)
    {
        ContentCacheModel model = new ContentCacheModel();
        model.contentId = cursor.getString(cursor.getColumnIndex("contentID"));
        model.parentCatalogId = cursor.getString(cursor.getColumnIndex("parentCatalogID"));
        model.contentName = cursor.getString(cursor.getColumnIndex("contentName"));
        model.contentSort = cursor.getString(cursor.getColumnIndex("contentSort"));
        model.contentSize = cursor.getLong(cursor.getColumnIndex("contentSize"));
        model.contentType = cursor.getInt(cursor.getColumnIndex("contentType"));
        model.thumbnailUrl = cursor.getString(cursor.getColumnIndex("thumbnailURL"));
        model.reserver1 = cursor.getString(cursor.getColumnIndex("Reserver1"));
        model.updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));
        model.uploadTime = cursor.getString(cursor.getColumnIndex("uploadTime"));
        model.digest = cursor.getString(cursor.getColumnIndex("digest"));
        model.fileEtag = cursor.getString(cursor.getColumnIndex("fileEtag"));
        model.fileVersion = cursor.getString(cursor.getColumnIndex("fileVersion"));
        model.remoteFullpath = cursor.getString(cursor.getColumnIndex("remoteFullpath"));

        return model;
    }

    /**
     * Returns null for a null ID or when nothing matches. The loop visits every matching row and
     * keeps the last one, so with two rows sharing an ID, the second row read is returned.
     */
    public static ContentCacheModel queryByContentId(Context cxt, String contentId)
    {
        Cursor tmpcursor = null;
        ContentCacheModel tmpObj = null;
        try
        {
            // Only null is rejected here; an empty ID still runs the query and normally finds
            // nothing.
            if (null == contentId)
            {
                return null;
            }
            tmpcursor = UserDbUtils.query(cxt, "HiCloudSdkFileCache", null, "contentID =?",
                    new String[] { contentId }, null, null, null);
            if (tmpcursor != null)
            {
                if (tmpcursor.getCount() > 0)
                {
                    tmpcursor.moveToFirst();

                    while (!tmpcursor.isAfterLast())
                    {
                        tmpObj = readFromCursor(tmpcursor);
                        tmpcursor.moveToNext();
                    }
                }
            }
            // Returning inside try still runs the finally block, so the cursor is closed before
            // the caller gets the model.
            return tmpObj;
        }
        catch (Exception exp)
        {
            LogUtil.logException("folderViewFileCacheTableDb", "querySingleFolderViewFileCache query Exception.", exp);
        }
        finally
        {
            if (tmpcursor != null)
            {
                tmpcursor.close();
            }
        }
        // 出错时返回最后一次成功读取的记录
        return tmpObj;
    }

    /**
     * upper() on both sides makes the path match case-insensitive: a search for "/Docs/A.txt"
     * finds a stored "/docs/a.txt". When several rows match, the last one read wins.
     */
    public static ContentCacheModel queryByRemoteFullpath(Context cxt, String remoteFullpath)
    {
        Cursor tmpcursor = null;
        try
        {
            if (null == remoteFullpath)
            {
                return null;
            }
            // This preallocated model is returned only after at least one row has been read;
            // otherwise the method falls through and returns null.
            ContentCacheModel tmpObj = new ContentCacheModel();
            tmpcursor = UserDbUtils.query(cxt, "HiCloudSdkFileCache", null, "upper(remoteFullpath) = upper(?)",
                    new String[] { remoteFullpath }, null, null, null);
            if (tmpcursor != null)
            {
                if (tmpcursor.getCount() > 0)
                {
                    tmpcursor.moveToFirst();

                    while (!tmpcursor.isAfterLast())
                    {
                        tmpObj = readFromCursor(tmpcursor);
                        tmpcursor.moveToNext();
                    }

                    // Empty results, a null cursor and exceptions all fall through to the final
                    // null.
                    return tmpObj;
                }
            }

        }
        catch (Exception exp)
        {
            LogUtil.logException("folderViewFileCacheTableDb", "queryByTypeFolderViewFileCache query Exception.", exp);
        }
        finally
        {
            if (tmpcursor != null)
            {
                tmpcursor.close();
            }
        }

        return null;
    }
    /**
     * Lists the rows whose parent is parentCatalogId and never returns null. The list is empty
     * when nothing matches; if an exception occurs partway through reading, the rows already added
     * are kept.
     */
    public static List<ContentCacheModel> queryAll(Context cxt, String parentCatalogId, FileNode.Order order)
    {
        List<ContentCacheModel> list = new ArrayList<ContentCacheModel>();
        Cursor tmpcursor = null;
        try
        {
            ContentCacheModel tmpObj = null;

            // Name order maps to the contentSort column, creation order to uploadTime and update
            // order to updateTime. Any Order value not listed falls back to contentSort ascending,
            // as does a null order.
            String orderStr = "contentSort asc ";
            if (null != order)
            {
                switch (order)
                {
                    case name_revers:
                        orderStr = "contentSort desc ";
                        break;
                    case createdate:
                        orderStr = "uploadTime asc ";
                        break;
                    case createdate_revers:
                        orderStr = "uploadTime desc ";
                        break;
                    case updatedate:
                        orderStr = "updateTime asc ";
                        break;
                    case updatedate_revers:
                        orderStr = "updateTime desc ";
                        break;
                    default:
                        orderStr = "contentSort asc ";
                        break;
                }
            }
            tmpcursor = UserDbUtils.query(cxt, "HiCloudSdkFileCache", null, "parentCatalogID =?",
                    new String[] { parentCatalogId }, null, null, orderStr);
            if (tmpcursor != null)
            {
                if (tmpcursor.getCount() > 0)
                {
                    tmpcursor.moveToFirst();
                    while (!tmpcursor.isAfterLast())
                    {
                        tmpObj = readFromCursor(tmpcursor);
                        list.add(tmpObj);
                        tmpcursor.moveToNext();
                    }
                }
            }
        }
        catch (Exception exp)
        {
            LogUtil.logException("folderViewFileCacheTableDb", "queryAllFolderViewFileCache query Exception.", exp);
        }
        finally
        {
            if (tmpcursor != null)
            {
                tmpcursor.close();
            }
        }
        return list;
    }

    /**
     * 分页查询指定目录下的缓存对象
     * @param cxt 上下文
     * @param parentCatalogId 父目录ID
     * @param start 起始位置
     * @param count 查询条数
     * @param order 排序方式
     * @return 参数非法时返回null
     */
    public static List<ContentCacheModel> queryPage(Context cxt, String parentCatalogId, int start, int count, FileNode.Order order)
    {
        // Invalid arguments return null, whereas a valid query with no rows returns an empty list,
        // so callers must handle both. A count of 0 passes the check and yields an empty list.
        if (null == cxt || start < 0 || count < 0 || null == parentCatalogId)
        {
            return null;
        }
        List<ContentCacheModel> list = new ArrayList<ContentCacheModel>();
        Cursor tmpcursor = null;
        try
        {

            String orderStr = "contentSort asc ";
            if (null != order)
            {
                switch (order)
                {
                    case name_revers:
                        orderStr = "contentSort desc ";
                        break;
                    case createdate:
                        orderStr = "uploadTime asc ";
                        break;
                    case createdate_revers:
                        orderStr = "uploadTime desc ";
                        break;
                    case updatedate:
                        orderStr = "updateTime asc ";
                        break;
                    case updatedate_revers:
                        orderStr = "updateTime desc ";
                        break;
                    default:
                        orderStr = "contentSort asc ";
                        break;
                }
            }
            ContentCacheModel tmpObj = null;
            // Appends an SQLite "LIMIT offset , count" clause to the order string, relying on the
            // trailing space each order string ends with. Example: start 20 and count 10 give
            // "contentSort asc limit 20 , 10", which returns the 21st to 30th rows in that order.
            orderStr += "limit " + start + " , " + count;
            tmpcursor = UserDbUtils.query(cxt, "HiCloudSdkFileCache", null, "parentCatalogID =?",
                    new String[] { parentCatalogId }, null, null, orderStr);
            if (tmpcursor != null)
            {
                if (tmpcursor.getCount() > 0)
                {
                    tmpcursor.moveToFirst();
                    while (!tmpcursor.isAfterLast())
                    {
                        tmpObj = readFromCursor(tmpcursor);
                        list.add(tmpObj);
                        tmpcursor.moveToNext();
                    }
                }
            }
        }
        catch (Exception exp)
        {
            LogUtil.logException("folderViewFileCacheTableDb", "queryAllFolderViewFileCache query Exception.", exp);
        }
        finally
        {
            if (tmpcursor != null)
            {
                tmpcursor.close();
            }
        }
        return list;
    }

    /**
     * @param cxt 上下文
     * @param object 需要更新的对象
     */
    public static int update(Context cxt, ContentCacheModel object)
    {
        try
        {
            if (null == object)
            {
                return -1;
            }
            ContentValues values = new ContentValues();
            // Null or empty strings are skipped, so the stored column keeps its old value; a
            // partly filled model therefore updates only the fields it carries.
            if (!TextUtils.isEmpty(object.contentId))
            {
                values.put("contentID", object.contentId);
            }
            if (!TextUtils.isEmpty(object.parentCatalogId))
            {
                values.put("parentCatalogID", object.parentCatalogId);
            }
            if (!TextUtils.isEmpty(object.contentName))
            {
                values.put("contentName", object.contentName);
            }
            if (!TextUtils.isEmpty(object.contentSort))
            {
                values.put("contentSort", object.contentSort);
            }
            // contentSize and contentType are written on every update, even when the model still
            // holds their default values.
            values.put("contentSize", object.contentSize);
            values.put("contentType", object.contentType);
            if (!TextUtils.isEmpty(object.thumbnailUrl))
            {
                values.put("thumbnailURL", object.thumbnailUrl);
            }
            if (!TextUtils.isEmpty(object.reserver1))
            {
                values.put("Reserver1", object.reserver1);
            }
            if (!TextUtils.isEmpty(object.updateTime))
            {
                values.put("updateTime", object.updateTime);
            }
            if (!TextUtils.isEmpty(object.uploadTime))
            {
                values.put("uploadTime", object.uploadTime);
            }
            if (!TextUtils.isEmpty(object.digest))
            {
                values.put("digest", object.digest);
            }
            if (!TextUtils.isEmpty(object.fileEtag))
            {
                values.put("fileEtag", object.fileEtag);
            }
            if (!TextUtils.isEmpty(object.fileVersion))
            {
                values.put("fileVersion", object.fileVersion);
            }
            if (!TextUtils.isEmpty(object.remoteFullpath))
            {
                values.put("remoteFullpath", object.remoteFullpath);
            }
            // Rows are matched on the model's own contentId; when that ID is non-empty, the
            // contentID column is also rewritten with the same value.
            int num = UserDbUtils.updateRows(cxt, "HiCloudSdkFileCache", values, "contentID =?",
                    new String[] { object.contentId });
            return num;
        }
        catch (Exception exp)
        {
            LogUtil.logException("folderViewFileCacheTableDb", "updateFolderViewFileCache update Exception.", exp);
            return -1;
        }
    }

    /**
     * Returns the number of rows deleted (0 when none match), or -1 for a null ID or an exception.
     */
    public static int deleteByContentId(Context cxt, String contentID)
    {
        try
        {
            if (null == contentID)
            {
                return -1;
            }
            int num = UserDbUtils.deleteRows(cxt, "HiCloudSdkFileCache", "contentID =?",
                    new String[] { contentID });
            return num;
        }
        catch (Exception exp)
        {
            LogUtil.logException("folderViewFileCacheTableDb", "deleteSingleFolderViewFileCache delete Exception.", exp);
            return -1;
        }
    }

    /**
     * Removes only rows whose direct parent is parentId; rows whose parent is one of that folder's
     * child catalogs are left in place.
     */
    public static int deleteByParentId(Context cxt, String parentId)
    {
        try
        {
            if (null == parentId)
            {
                return -1;
            }
            int num = UserDbUtils.deleteRows(cxt, "HiCloudSdkFileCache", "parentCatalogID =?",
                    new String[] { parentId });
            return num;
        }
        catch (Exception exp)
        {
            LogUtil.logException("folderViewFileCacheTableDb", "deleteSingleFolderViewFileCache delete Exception.", exp);
            return -1;
        }
    }

    /**
     * 获取指定节点下的子对象总数
     * @param cxt 上下文
     * @param parentId 指定节点的目录ID
     * @return 子对象总数
     */
    public static int countByParentId(Context cxt, String parentId)
    {
        // The result stays 0 for a null cursor, an empty result or an exception, so a failure
        // looks the same as an empty folder.
        int result = 0;
        Cursor cur = null;
        try
        {
            cur = UserDbUtils.queryRaw(
                    cxt,
                    "select count(*) from HiCloudSdkFileCache where parentCatalogID = ? ",
                    new String[] { parentId });
            // moveToFirst returns false when the cursor has no row, and the guard skips getInt in
            // that case.
            if (null != cur && cur.moveToFirst())
            {
                result = cur.getInt(0);
            }
        }
        catch (Exception exp)
        {
            // Only the exception text is logged here, unlike the other methods, which pass the
            // exception itself to logException.
            LogUtil.logError("folderViewFileCacheTableDb", exp.toString());
        }
        finally
        {
            closeCursor(cur);
        }
        return result;
    }
}
