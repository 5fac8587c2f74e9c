/*
 * Reads and writes cached folder (catalog) rows in the HiCloudSdkFolderCache table through
 * UserDbUtils, with rows looked up by catalogID or grouped by parentCatalogID. Writes turn a
 * CatalogCacheModel into ContentValues, and reads map each cursor row back to a model through
 * fromCursor. insertOrUpdate checks for an existing row first and then updates or inserts.
 * deleteRecursive walks the parent links depth-first: it clears file cache rows through
 * FolderViewFileCacheDb, then the child folders, then the folder itself. The database is the only
 * shared state, and most public methods catch exceptions, log them and return null, an empty list,
 * 0 or -1.
 */
package com.huawei.mcs.cloud.file.cache2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.database.UserDbUtils;
import com.huawei.mcs.cloud.file.cache.db.model.CatalogCacheModel;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.tep.utils.LogUtil2;

import java.util.ArrayList;
import java.util.List;

public class FolderCacheTableDb {

    private static final String TAG = "FolderViewFolderCacheTableDb";

    /**
     * Counting query with one placeholder, bound to the parent id by countByParentId through a raw
     * query.
     */
    private static final String SQL_QUERY_BY_PARENT_COUNT =
            "select count(*) from HiCloudSdkFolderCache where parentCatalogID = ? ";

    /**
     * 插入数据库
     * @param context
     * @param model
     * @return long
     */
    public static long insertFolder(Context context, CatalogCacheModel model) {
        // A null model returns -1, while a missing account or an exception returns 0, so callers
        // can tell bad input apart from the other failures.
        if (null == model) {
            return -1;
        }
        try {
            // No row is written while no user account is configured; the method returns 0 as on
            // failure.
            String userName = McsConfig.getString("user_account");
            if (null == userName) {
                return 0;
            }
            ContentValues values = new ContentValues();
            // All fourteen columns are written as given, null strings included, unlike
            // updateFolder, which leaves out empty strings.
            values.put("catalogID",
                    model.catalogId);
            values.put("parentCatalogID",
                    model.parentCatalogId);
            values.put("sysFlag",
                    model.sysFlag);
            values.put("catalogName",
                    model.catalogName);
            values.put("catalogSort",
                    model.catalogSort);
            values.put("catalogType",
                    model.catalogType);
            values.put("updateTime",
                    model.updateTime);
            values.put("createTime",
                    model.createTime);
            values.put("catalogLevel",
                    model.catalogLevel);
            values.put("dirEtag",
                    model.dirEtag);
            values.put("syncToken",
                    model.syncToken);
            values.put("localUpdateTime",
                    model.localUpdateTime);
            values.put("dirEtagOld",
                    model.dirEtagOld);
            values.put("remoteFullpath",
                    model.remoteFullpath);
            return UserDbUtils.insertRow(context,
                    "HiCloudSdkFolderCache", values);
        } catch (Exception e) {
            LogUtil2.logException(TAG, "insertFolderViewFolderCache insert Exception.", e);
        }
        return 0;
    }

    /**
     * Returns -1 for a null model and 0 when there is no account or an exception occurs; otherwise
     * it returns the updateFolder result for a known catalogId or the insertFolder result for a
     * new one, so the meaning of the value depends on the branch taken.
     */
    public static long insertOrUpdate(Context context, CatalogCacheModel model) {
        if (null == model) {
            return -1;
        }
        try {
            String userName = McsConfig.getString("user_account");
            if (null == userName) {
                return 0;
            }
            // existsByCatalogId reports true when its query throws, so a lookup failure leads to
            // an update and not a second insert; an empty catalogId reports false and leads to an
            // insert.
            if (existsByCatalogId(context, model.catalogId)) {
                return updateFolder(context, model);
            } else {
                return insertFolder(context, model);
            }
        } catch (Exception e) {
            LogUtil2.logException(TAG, "insertFolderViewFolderCache insert Exception.", e);
        }
        return 0;
    }

    /**
     * Returns null for a null context, an empty id, no match or an exception; the finally block
     * closes the cursor on every path, the early return included.
     */
    public static CatalogCacheModel queryByCatalogId(Context context, String catalogId) {
        if (null == context) {
            return null;
        }
        Cursor cursor = null;
        try {
            if (TextUtils.isEmpty(catalogId)) {
                return null;
            }
            cursor = UserDbUtils.query(context,
                    "HiCloudSdkFolderCache", null,
                    "catalogID =?",
                    new String[] { catalogId }, null, null, null);
            // Only the first row is mapped, even if several rows share the id.
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return fromCursor(cursor);
            }

        } catch (Exception e) {
            LogUtil2.logException(TAG, "querySingleFolderViewFolderCache query Exception.", e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Same contract as queryByCatalogId, but it reads through queryWritable and matches the path
     * without regard to case, so "/A/b" finds a row stored as "/a/B".
     */
    public static CatalogCacheModel queryByRemoteFullpath(Context context, String remoteFullpath) {
        if (null == context) {
            return null;
        }
        Cursor cursor = null;
        try {
            if (TextUtils.isEmpty(remoteFullpath)) {
                return null;
            }
            // 忽略大小写匹配远端路径
            cursor = UserDbUtils.queryWritable(context,
                    "HiCloudSdkFolderCache", null,
                    "upper(remoteFullpath) = upper(?)",
                    new String[] { remoteFullpath }, null, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return fromCursor(cursor);
            }

        } catch (Exception e) {
            LogUtil2.logException(TAG, "querySingleFolderViewFolderCache query Exception.", e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Null-safe close helper, used by countByParentId.
     */
    private static void closeCursor(Cursor cs) {
        if (cs != null) {
            cs.close();
        }
    }

    /**
     * The count stays 0 when the cursor is null, has no row or the query throws, so 0 does not
     * tell an empty folder apart from a failure.
     */
    public static int countByParentId(Context context, String parentCatalogID) {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = UserDbUtils.queryRaw(context, SQL_QUERY_BY_PARENT_COUNT, new String[] { parentCatalogID });
            // moveToFirst returns false on an empty cursor, which keeps getInt from being read
            // without a row.
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil2.logError(TAG, e.toString());
        } finally {
            closeCursor(cursor);
        }

        return count;
    }

    /**
     * Returns null for a null context or parent, a negative start or a negative folderNum;
     * folderNum 0 means no limit, and queryByParentId relies on that.
     */
    public static List<CatalogCacheModel> queryPage(Context context, String parentCatalogID, int start, int folderNum) {
        if (null == context || parentCatalogID == null || start < 0 || folderNum < 0) {
            LogUtil2.logError(TAG, "context or parentCatalogID == null");
            return null;
        }
        List<CatalogCacheModel> models = new ArrayList<CatalogCacheModel>();
        Cursor cursor = null;

        try {
            // Here sysFlag sorts ascending, while queryPageWithOrder and queryAllByOrder put
            // sysFlag descending first. The limit clause is carried in the orderBy argument: start
            // 20 and folderNum 10 give "sysFlag asc, catalogName asc limit 10 offset 20".
            String limitSql = "sysFlag asc, catalogName asc";
            // The limit is only added when folderNum is above 0. For 0 (as from queryByParentId),
            // all children are returned. The leading space keeps it apart from the sort
            // columns.
            if (start >= 0 && folderNum > 0) {
                limitSql += " limit " + folderNum + " offset " + start;
            }
            cursor = UserDbUtils.query(context,
                    "HiCloudSdkFolderCache", null,
                    "parentCatalogID =?",
                    new String[] { parentCatalogID }, null, null,
                    limitSql);

            // Each row is mapped while the cursor steps forward until it passes the last row.
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    models.add(fromCursor(cursor));
                    cursor.moveToNext();
                }
                // The cursor is closed and set to null here, so the finally block does not close
                // it a second time.
                cursor.close();
                cursor = null;
            }

        } catch (Exception e) {
            LogUtil2.logException(TAG, "querySingleFolderViewFolderCache query Exception.", e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        // An empty list means no children or an exception before any row was read; an exception
        // partway through returns the rows mapped up to that point.
        return models;
    }

    /**
     * Unlike queryPage, num must be above 0 here, so a request for everything returns null;
     * queryAllByOrder covers the unlimited case.
     */
    public static List<CatalogCacheModel> queryPageWithOrder(Context context, String parentCatalogID, int start, int num, FileNode.Order order) {
        if (null == context || parentCatalogID == null || start < 0 || num <= 0) {
            LogUtil2.logError(TAG, "queryByIndex, context or parentCatalogID == null");
            return null;
        }
        List<CatalogCacheModel> models = new ArrayList<CatalogCacheModel>();

        Cursor cursor = null;

        try {
            // Each sort string ends with a space so that "limit" can be appended directly; a null
            // order, or a value without a case below, sorts by sysFlag descending and then name
            // ascending.
            String FolderViewSortName = "sysFlag desc, catalogName asc ";
            if (order != null) {
                switch (order) {
                    case createdate:
                        FolderViewSortName = "sysFlag desc, createTime asc ";
                        break;
                    case updatedate:
                        FolderViewSortName = "sysFlag desc, updateTime asc ";
                        break;
                    case name_revers:
                        FolderViewSortName = "sysFlag desc, catalogName desc ";
                        break;
                    case createdate_revers:
                        FolderViewSortName = "sysFlag desc, createTime desc ";
                        break;
                    case updatedate_revers:
                        FolderViewSortName = "sysFlag desc, updateTime desc ";
                        break;
                    default:
                        FolderViewSortName = "sysFlag desc, catalogName asc ";
                        break;
                }
            }

            // This is the SQLite "limit offset , count" form: start 20 and num 10 give "...
            // catalogName asc limit 20 , 10", which skips 20 rows and returns the next 10.
            String limitSql = FolderViewSortName
                    + "limit "
                    + start + " , " + num;
            cursor = UserDbUtils.query(context,
                    "HiCloudSdkFolderCache", null,
                    "parentCatalogID =?",
                    new String[] { parentCatalogID }, null, null,
                    limitSql);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    models.add(fromCursor(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
                cursor = null;
            }

        } catch (Exception e) {
            LogUtil2.logException(TAG, "queryByIndex query Exception.", e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return models;
    }

    /**
     * Uses the same sort mapping as queryPageWithOrder but adds no limit and checks no arguments;
     * any exception yields an empty list or the rows mapped so far.
     */
    public static List<CatalogCacheModel> queryAllByOrder(Context context, String parentCatalogID, FileNode.Order order) {
        List<CatalogCacheModel> models = new ArrayList<CatalogCacheModel>();
        Cursor cursor = null;

        try {

            String FolderViewSortName = "sysFlag desc, catalogName asc ";

            if (order != null) {
                switch (order) {
                    case createdate:
                        FolderViewSortName = "sysFlag desc, createTime asc ";
                        break;
                    case updatedate:
                        FolderViewSortName = "sysFlag desc, updateTime asc ";
                        break;
                    case name_revers:
                        FolderViewSortName = "sysFlag desc, catalogName desc ";
                        break;
                    case createdate_revers:
                        FolderViewSortName = "sysFlag desc, createTime desc ";
                        break;
                    case updatedate_revers:
                        FolderViewSortName = "sysFlag desc, updateTime desc ";
                        break;
                    default:
                        FolderViewSortName = "sysFlag desc, catalogName asc ";
                        break;
                }
            }
            cursor = UserDbUtils.query(context,
                    "HiCloudSdkFolderCache", null,
                    "parentCatalogID =?",
                    new String[] { parentCatalogID }, null, null,
                    FolderViewSortName);

            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    models.add(fromCursor(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
                cursor = null;
            }

        } catch (Exception e) {
            LogUtil2.logException(TAG, "queryAllFolderModel query Exception.", e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return models;
    }

    /**
     * Passing folderNum 0 drops the limit, so every direct child folder comes back in sysFlag and
     * name order; the result is null for a null context or parent.
     */
    public static List<CatalogCacheModel> queryByParentId(Context context, String parentCatalogID) {
        return queryPage(context, parentCatalogID, 0, 0);
    }

    /**
     * 根据catalogID 更新相关目录
     * @param context
     * @param model
     * @return int
     */
    public static int updateFolder(Context context, CatalogCacheModel model) {
        // A null model returns -1, the same value as an exception.
        if (null == model) {
            return -1;
        }
        try {
            ContentValues values = new ContentValues();
            // Empty or null string fields are left out, so a partly filled model does not blank
            // stored values; sysFlag, catalogType and catalogLevel are always written, so their
            // values in the model overwrite the stored ones.
            if (!TextUtils.isEmpty(model.catalogId)) {
                values.put("catalogID",
                        model.catalogId);
            }
            if (!TextUtils.isEmpty(model.parentCatalogId)) {
                values.put("parentCatalogID",
                        model.parentCatalogId);
            }
            values.put("sysFlag", model.sysFlag);
            if (!TextUtils.isEmpty(model.catalogName)) {
                values.put("catalogName",
                        model.catalogName);
            }
            if (!TextUtils.isEmpty(model.catalogSort)) {
                values.put("catalogSort",
                        model.catalogSort);
            }
            values.put("catalogType",
                    model.catalogType);
            if (!TextUtils.isEmpty(model.updateTime)) {
                values.put("updateTime",
                        model.updateTime);
            }
            if (!TextUtils.isEmpty(model.createTime)) {
                values.put("createTime",
                        model.createTime);
            }
            values.put("catalogLevel",
                    model.catalogLevel);
            if (!TextUtils.isEmpty(model.dirEtag)) {
                values.put("dirEtag",
                        model.dirEtag);
            }
            if (!TextUtils.isEmpty(model.syncToken)) {
                values.put("syncToken",
                        model.syncToken);
            }
            if (!TextUtils.isEmpty(model.localUpdateTime)) {
                values.put("localUpdateTime",
                        model.localUpdateTime);
            }
            if (!TextUtils.isEmpty(model.dirEtagOld)) {
                values.put("dirEtagOld",
                        model.dirEtagOld);
            }
            if (!TextUtils.isEmpty(model.remoteFullpath)) {
                values.put("remoteFullpath",
                        model.remoteFullpath);
            }
            // The row is matched on model.catalogId; the method returns the UserDbUtils.updateRows
            // result, or -1 if it throws.
            return UserDbUtils.updateRows(context,
                    "HiCloudSdkFolderCache", values,
                    "catalogID =?",
                    new String[] { model.catalogId });
        } catch (Exception e) {
            LogUtil2.logException(TAG, "updateFolderViewFolderCache update Exception.", e);
            return -1;
        }

    }

    /**
     * 根据catalogID 更新本地更新时间
     * @param context
     * @param catalogID
     * @param mLocalUpdateTime
     * @return int
     */
    public static int updateLocalUpdateTime(Context context, String catalogID,
                                            String mLocalUpdateTime) {
        // Either argument being null returns -1 without touching the table.
        if (null == mLocalUpdateTime || null == catalogID) {
            return -1;
        }
        try {
            ContentValues values = new ContentValues();
            // catalogID is written with the same value it is matched on, so only localUpdateTime
            // actually changes.
            values.put("catalogID", catalogID);
            values.put("localUpdateTime",
                    mLocalUpdateTime);
            return UserDbUtils.updateRows(context,
                    "HiCloudSdkFolderCache", values,
                    "catalogID =?",
                    new String[] { catalogID });
        } catch (Exception e) {
            LogUtil2.logException(TAG, "updateLocalUpdateTime update Exception.", e);
            return -1;
        }

    }

    /**
     * The mLocalUpdateTime argument is the value stored in the syncToken column; it has nothing to
     * do with localUpdateTime.
     */
    public static int updateSyncToken(Context context, String catalogID,
                                      String mLocalUpdateTime) {
        // Either argument being null returns -1 without a query.
        if (null == mLocalUpdateTime || null == catalogID) {
            return -1;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("catalogID", catalogID);
            values.put("syncToken",
                    mLocalUpdateTime);
            return UserDbUtils.updateRows(context,
                    "HiCloudSdkFolderCache", values,
                    "catalogID =?",
                    new String[] { catalogID });
        } catch (Exception e) {
            LogUtil2.logException(TAG, "updateLocalUpdateTime update Exception.", e);
            return -1;
        }
    }

    /**
     * Sets the path that queryByRemoteFullpath matches on for one catalogID; a null path or id
     * returns -1.
     */
    public static int updateRemoteFullpath(Context context, String catalogID, String remoteFullpath) {
        if (null == remoteFullpath || null == catalogID) {
            return -1;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("catalogID", catalogID);
            values.put("remoteFullpath",
                    remoteFullpath);
            return UserDbUtils.updateRows(context,
                    "HiCloudSdkFolderCache", values,
                    "catalogID =?",
                    new String[] { catalogID });

        } catch (Exception e) {
            LogUtil2.logException(TAG, "updateLocalUpdateTime update Exception.", e);
            return -1;
        }

    }

    /**
     * parentId is compared with catalogID, not parentCatalogID, so this checks whether the folder
     * itself is cached.
     */
    private static boolean existsByCatalogId(Context context, String parentId) {
        Cursor cursor = null;
        try {
            // An empty id reports false without a query, which sends insertOrUpdate down the
            // insert branch.
            if (TextUtils.isEmpty(parentId)) {
                return false;
            }
            cursor = UserDbUtils.query(context,
                    "HiCloudSdkFolderCache", null,
                    "catalogID =?",
                    new String[] { parentId }, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                return true;
            }

        } catch (Exception e) {
            LogUtil2.logException(TAG, "querySingleFolderViewFolderCache query Exception.", e);
            // 查询异常时视为已存在
            return true;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Removes only the direct child folder rows of parentId; their own children and file cache
     * rows stay, and deleteRecursive removes those as well.
     */
    public static int deleteByParentId(Context context, String parentId) {
        if (null == parentId) {
            return -1;
        }
        try {
            return UserDbUtils.deleteRows(context,
                    "HiCloudSdkFolderCache",
                    "parentCatalogID =?",
                    new String[] { parentId });
        } catch (Exception e) {
            LogUtil2.logException(TAG, "deleteSingleFolderViewFolderCache delete Exception.", e);
            return -1;
        }

    }

    /**
     * Removes the one folder row, leaving its child folders and files; null returns -1.
     */
    public static int deleteByCatalogId(Context context, String catalogId) {
        if (null == catalogId) {
            return -1;
        }
        try {
            return UserDbUtils.deleteRows(context,
                    "HiCloudSdkFolderCache",
                    "catalogID =?",
                    new String[] { catalogId });
        } catch (Exception e) {
            LogUtil2.logException(TAG, "deleteSingleFolderViewFolderCache delete Exception.", e);
            return -1;
        }

    }

    /**
     * The order matters: file rows under the folder go first, then each child folder is removed
     * depth-first, and the folder row itself goes last, so each level still finds its children
     * before its own row is deleted. Every path returns -1, so the result does not signal success.
     */
    public static int deleteRecursive(Context context, String catalogId) {
        if (null == catalogId) {
            return -1;
        }
        try {
            FolderViewFileCacheDb.deleteByParentId(context, catalogId);

            // queryByParentId returns null only for a null context; a folder without children
            // gives an empty list and ends the recursion.
            List<CatalogCacheModel> folderViewFolderList = queryByParentId(context, catalogId);
            if (folderViewFolderList != null) {
                for (CatalogCacheModel folder : folderViewFolderList) {
                    // Child rows with a null catalogId are skipped, since deleteRecursive would
                    // return -1 for them at once.
                    if (folder.catalogId != null) {
                        deleteRecursive(context, folder.catalogId);
                    }
                }
            }
            deleteByCatalogId(context, catalogId);
        } catch (Exception e) {
            LogUtil2.logException(TAG, "deleteSingleFolderViewFolderCache delete Exception.", e);
        }
        return -1;
    }

    /**
     * Columns are found by name with getColumnIndex, so the column order of the all-columns
     * projection does not matter; the caller must have moved the cursor onto a row first.
     */
    private static CatalogCacheModel fromCursor(Cursor cursor) {
        CatalogCacheModel model = new CatalogCacheModel();
        model.catalogId = cursor
                .getString(cursor
                        .getColumnIndex("catalogID"));
        model.parentCatalogId = cursor
                .getString(cursor
                        .getColumnIndex("parentCatalogID"));
        model.sysFlag = cursor
                .getInt(cursor
                        .getColumnIndex("sysFlag"));
        model.catalogName = cursor
                .getString(cursor
                        .getColumnIndex("catalogName"));
        model.catalogSort = cursor
                .getString(cursor
                        .getColumnIndex("catalogSort"));
        model.catalogType = cursor
                .getInt(cursor
                        .getColumnIndex("catalogType"));
        model.updateTime = cursor
                .getString(cursor
                        .getColumnIndex("updateTime"));
        model.createTime = cursor
                .getString(cursor
                        .getColumnIndex("createTime"));
        model.catalogLevel = cursor
                .getInt(cursor
                        .getColumnIndex("catalogLevel"));
        model.dirEtag = cursor
                .getString(cursor
                        .getColumnIndex("dirEtag"));
        model.syncToken = cursor
                .getString(cursor
                        .getColumnIndex("syncToken"));
        model.localUpdateTime = cursor
                .getString(cursor
                        .getColumnIndex("localUpdateTime"));
        model.dirEtagOld = cursor
                .getString(cursor
                        .getColumnIndex("dirEtagOld"));
        model.remoteFullpath = cursor
                .getString(cursor
                        .getColumnIndex("remoteFullpath"));

        return model;
    }
}
