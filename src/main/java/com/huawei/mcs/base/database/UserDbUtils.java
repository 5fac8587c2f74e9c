/*
 * Static helpers run inserts, deletes, updates and queries against the current user's SDK
 * database. Most methods fetch the user's UserDbOpenHelper through DBOpenManager.getUserDb, keyed
 * by the name getUserDbName reads from McsConfig, then open a readable or writable handle. A
 * missing helper or an SQLiteException while opening is logged and returned as -1 or null rather
 * than thrown. Batch methods put all their statements in one transaction that commits only if the
 * loop completes, while single-statement methods let errors from the statement reach the caller.
 * Returned cursors belong to the caller.
 */
package com.huawei.mcs.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.cloud.trans.base.convert.TransConverter;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UserDbUtils {
    /**
     * Runs the same selection once for each element of selectionArgs, binding that element as the
     * only argument, so selection is expected to hold one placeholder. The result counts
     * statements run, not rows removed: args {"a","b","c"} with "transID=?" give 3 even when
     * nothing matched.
     */
    public static int deleteEach(Context context, String tableName, String selection, String[] selectionArgs) {
        UserDbOpenHelper dbHelper = DBOpenManager.getUserDb(context, getUserDbName(context));
        if (dbHelper == null) {
            LogUtil2.error("UserDBUtils", "delete(), mOpenHelper is null");
            return -1;
        }
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            LogUtil2.error("UserDBUtils", "delete:" + e.toString());
            return -1;
        }
        if (sqLiteDatabase == null) {
            return -1;
        }
        int deleteRows = 0;
        try {
            sqLiteDatabase.beginTransaction();
            int length = selectionArgs.length;
            int deleteRows2 = 0;
            for (int i = 0; i < length; i++) {
                deleteRows2++;
                sqLiteDatabase.delete(tableName, selection, new String[]{selectionArgs[i]});
            }
            sqLiteDatabase.setTransactionSuccessful();
            // Copied out only after the loop completes, so a thrown delete or a null selectionArgs
            // rolls back the transaction and returns 0 rather than a partial count.
            deleteRows = deleteRows2;
        } catch (Exception e2) {
            LogUtil2.logException("UserDBUtils", e2);
        } finally {
            sqLiteDatabase.endTransaction();
        }
        return deleteRows;
    }

    /**
     * A single delete with all arguments bound at once; it returns the number of rows the platform
     * reports as removed, and errors from the delete itself are not caught here.
     */
    public static int deleteRows(Context context, String tableName, String selection, String[] selectionArgs) {
        UserDbOpenHelper dbHelper = DBOpenManager.getUserDb(context, getUserDbName(context));
        if (dbHelper == null) {
            LogUtil2.error("UserDBUtils", "delete(), mOpenHelper is null");
            return -1;
        }
        SQLiteDatabase sqLiteDatabase;
        try {
            sqLiteDatabase = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            LogUtil2.error("UserDBUtils", "delete:" + e.toString());
            return -1;
        }
        return sqLiteDatabase.delete(tableName, selection, selectionArgs);
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is also -1 when the insert fails,
     * so -1 cannot tell a failed insert from a missing database.
     */
    public static long insertRow(Context context, String tableName, ContentValues values) {
        UserDbOpenHelper dbHelper = DBOpenManager.getUserDb(context, getUserDbName(context));
        if (dbHelper == null) {
            LogUtil2.error("UserDBUtils", "insert(), mOpenHelper is null");
            return -1;
        }
        SQLiteDatabase sqLiteDatabase;
        try {
            sqLiteDatabase = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            LogUtil2.error("UserDBUtils", "insert:" + e.toString());
            return -1;
        }
        return sqLiteDatabase.insert(tableName, null, values);
    }

    /**
     * Returns 0 once the transaction ends, whether or not it committed; -1 means only that the
     * database could not be opened. insert reports a failed row as -1 instead of throwing, so that
     * row is skipped while the rest commit, whereas a thrown exception, such as from a null list,
     * rolls back every row.
     */
    public static long insertRows(Context context, String tableName, ArrayList<ContentValues> values) {
        UserDbOpenHelper dbHelper = DBOpenManager.getUserDb(context, getUserDbName(context));
        long i = -1;
        if (dbHelper == null) {
            LogUtil2.error("UserDBUtils", "insert(), mOpenHelper is null");
            return i;
        }
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            LogUtil2.error("UserDBUtils", "insert:" + e.toString());
            return i;
        }
        if (sqLiteDatabase == null) {
            return i;
        }
        try {
            sqLiteDatabase.beginTransaction();
            for (ContentValues value : values) {
                sqLiteDatabase.insert(tableName, null, value);
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e2) {
            LogUtil2.logException("UserDBUtils", e2);
        } finally {
            sqLiteDatabase.endTransaction();
        }
        return 0;
    }

    /**
     * Routes each value by its transID: an empty or absent transID inserts a new row, and any
     * other transID updates the matching rows with the whole value set. An update that matches
     * nothing writes nothing, so a value with transID "t9" and no stored "t9" row is not stored.
     * Null or empty input returns -1 before the database is opened; otherwise the method returns 0
     * after the transaction, as insertRows does.
     */
    public static long upsertRows(Context context, String tableName, ArrayList<ContentValues> values) {
        if (values == null || values.isEmpty()) {
            return -1;
        }
        UserDbOpenHelper dbHelper = DBOpenManager.getUserDb(context, getUserDbName(context));
        if (dbHelper == null) {
            LogUtil2.error("UserDBUtils", "delete(), mOpenHelper is null");
            return -1;
        }
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            LogUtil2.error("UserDBUtils", "delete:" + e.toString());
            return -1;
        }
        if (sqLiteDatabase == null) {
            return -1;
        }
        try {
            sqLiteDatabase.beginTransaction();
            for (ContentValues value : values) {
                String transId = value.getAsString("transID");
                if (StringUtils.isEmpty(transId)) {
                    sqLiteDatabase.insert(tableName, null, value);
                } else {
                    sqLiteDatabase.update(tableName, value, "transID=?", new String[]{transId});
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e2) {
            LogUtil2.logException("UserDBUtils", e2);
        } finally {
            sqLiteDatabase.endTransaction();
        }
        return 0;
    }

    /**
     * Returns null if the database is unavailable. Otherwise the caller owns the cursor and must
     * close it. It goes through the writable handle, unlike query.
     */
    public static Cursor queryRaw(Context context, String sql, String[] selectionArgs) {
        UserDbOpenHelper dbHelper = DBOpenManager.getUserDb(context, getUserDbName(context));
        if (dbHelper == null) {
            LogUtil2.error("UserDBUtils", "query(), mOpenHelper is null");
            return null;
        }
        SQLiteDatabase sqLiteDatabase;
        try {
            sqLiteDatabase = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            LogUtil2.error("UserDBUtils", "query:" + e.toString());
            return null;
        }
        return sqLiteDatabase.rawQuery(sql, selectionArgs);
    }

    /**
     * Reads through getReadableDatabase and fills whereClause placeholders from pamams in order;
     * the caller must close the cursor, and null means the helper or the database was unavailable.
     */
    public static Cursor query(Context context, String tableName, String[] selectionColumns, String whereClause, String[] pamams, String groupBy, String having, String sortOrder) {
        UserDbOpenHelper dbHelper = DBOpenManager.getUserDb(context, getUserDbName(context));
        if (dbHelper == null) {
            LogUtil2.error("UserDBUtils", "query(), mOpenHelper is null");
            return null;
        }
        SQLiteDatabase sqLiteDatabase;
        try {
            sqLiteDatabase = dbHelper.getReadableDatabase();
        } catch (SQLiteException e) {
            LogUtil2.error("UserDBUtils", "query:" + e.toString());
            return null;
        }
        return sqLiteDatabase.query(tableName, selectionColumns, whereClause, pamams, groupBy, having, sortOrder);
    }

    /**
     * Like query, but uses the writable handle and passes limit, such as "1" for at most one row;
     * a null limit adds no LIMIT clause.
     */
    public static Cursor queryWritable(Context context, String tableName, String[] selectionColumns, String whereClause, String[] pamams, String groupBy, String having, String sortOrder, String limit) {
        UserDbOpenHelper dbHelper = DBOpenManager.getUserDb(context, getUserDbName(context));
        if (dbHelper == null) {
            LogUtil2.error("UserDBUtils", "query(), mOpenHelper is null");
            return null;
        }
        SQLiteDatabase sqLiteDatabase;
        try {
            sqLiteDatabase = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            LogUtil2.error("UserDBUtils", "query:" + e.toString());
            return null;
        }
        return sqLiteDatabase.query(tableName, selectionColumns, whereClause, pamams, groupBy, having, sortOrder, limit);
    }

    /**
     * The context is not used. The "user_account" value keys every helper lookup in this class, so
     * a change of account changes which database all the methods use.
     */
    public static String getUserDbName(Context context) {
        return McsConfig.getString("user_account");
    }

    /**
     * Writes each node's status code and resumable flag to its HiCloudSdkTransList row, matched by
     * transID, with one compiled statement rebound for each node inside a single transaction. Null
     * or empty lists return at once, and any exception rolls back every row and is only logged.
     */
    public static void updateTransStates(Context context, ArrayList<TransNode> cTransList) {
        if (cTransList != null && cTransList.size() > 0) {
            UserDbOpenHelper dbHelper = DBOpenManager.getUserDb(context, getUserDbName(context));
            if (dbHelper == null) {
                LogUtil2.error("UserDBUtils", "update(), mOpenHelper is null");
            }
            Long updateStart = Long.valueOf(System.currentTimeMillis());
            // Produces UPDATE HiCloudSdkTransList SET state=?,Reserver2=? WHERE transID=?, with
            // bind indexes 1, 2 and 3 in that order.
            String sql = new StringBuilder().append("UPDATE ").append("HiCloudSdkTransList").append(" SET ").append("state").append("=?,").append("Reserver2").append("=?").append(" WHERE ").append("transID=?").toString();
            SQLiteStatement st = null;
            SQLiteDatabase sqLiteDatabase = null;
            try {
                sqLiteDatabase = dbHelper.getWritableDatabase();
                sqLiteDatabase.beginTransaction();
                st = sqLiteDatabase.compileStatement(sql);
                for (TransNode trans : cTransList) {
                    // All three values are bound as strings; a status code of 2 goes in as "2",
                    // and the INTEGER affinity of state stores it as a number.
                    st.bindString(1, String.valueOf(TransConverter.nodeToStatusCode(trans)));
                    st.bindString(2, String.valueOf(trans.resumable));
                    st.bindString(3, trans.id);
                    st.executeUpdateDelete();
                }
                sqLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtil2.error("UserDBUtils", "update:" + e.toString());
            } finally {
                // endTransaction commits only if setTransactionSuccessful ran; the statement is
                // closed after it on both paths.
                if (sqLiteDatabase != null) {
                    sqLiteDatabase.endTransaction();
                }
                if (st != null) {
                    st.close();
                }
            }
            if (sqLiteDatabase != null) {
                // The handle is closed after each batch, so the helper opens it again on its next
                // use.
                sqLiteDatabase.close();
            }
            Long updateEnd = Long.valueOf(System.currentTimeMillis() - updateStart.longValue());
            // The average uses integer division in milliseconds, so 250 ms for 100 nodes logs 2;
            // the size check at the top keeps the divisor above zero.
            Log.d("UserDBUtils", "used time: " + updateEnd + ", average item: " + (updateEnd.longValue() / ((long) cTransList.size())));
        }
    }

    public static int update(Context context, String tableName, ContentValues values, String selection, String[] selectionArgs) {
        return updateRows(context, tableName, values, selection, selectionArgs);
    }

    /**
     * Returns the number of rows updated, or -1 when the helper or the database is unavailable;
     * errors from update itself propagate.
     */
    public static int updateRows(Context context, String tableName, ContentValues values, String selection, String[] selectionArgs) {
        UserDbOpenHelper dbHelper = DBOpenManager.getUserDb(context, getUserDbName(context));
        if (dbHelper == null) {
            LogUtil2.error("UserDBUtils", "update(), mOpenHelper is null");
            return -1;
        }
        SQLiteDatabase sqLiteDatabase;
        try {
            sqLiteDatabase = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            LogUtil2.error("UserDBUtils", "update:" + e.toString());
            return -1;
        }
        return sqLiteDatabase.update(tableName, values, selection, selectionArgs);
    }

    /**
     * Sets Reserver2 to downlinkType for each node's row, the same column that updateTransStates
     * fills with the resumable flag. The flag is written into the SQL as a quoted literal, giving
     * Reserver2='true' or 'false', so transID is the only bound value. Unlike updateTransStates,
     * this method opens the database outside the try, so an SQLiteException from opening reaches
     * the caller.
     */
    public static void updateTransReserved(Context context, List<TransNode> transList, boolean downlinkType) {
        if (transList != null && transList.size() > 0) {
            UserDbOpenHelper dbHelper = DBOpenManager.getUserDb(context, getUserDbName(context));
            if (dbHelper == null) {
                LogUtil2.error("UserDBUtils", "update(), mOpenHelper is null");
                return;
            }
            Long updateStart = Long.valueOf(System.currentTimeMillis());
            String sql = new StringBuilder().append("UPDATE ").append("HiCloudSdkTransList").append(" SET ").append("Reserver2").append("=").append("'").append(downlinkType).append("'").append(" WHERE ").append("transID=?").toString();
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            SQLiteStatement st = null;
            try {
                sqLiteDatabase.beginTransaction();
                st = sqLiteDatabase.compileStatement(sql);
                for (TransNode trans : transList) {
                    // Index 1 is the single placeholder, the transID in the WHERE clause.
                    st.bindString(1, trans.id);
                    st.executeUpdateDelete();
                }
                sqLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtil2.error("UserDBUtils", "update:" + e.toString());
            } finally {
                if (sqLiteDatabase != null) {
                    sqLiteDatabase.endTransaction();
                }
                if (st != null) {
                    st.close();
                }
            }
            sqLiteDatabase.close();
            Long updateEnd = Long.valueOf(System.currentTimeMillis() - updateStart.longValue());
            Log.d("UserDBUtils", "used time: " + updateEnd + ", average item: " + (updateEnd.longValue() / ((long) transList.size())));
        }
    }
}
