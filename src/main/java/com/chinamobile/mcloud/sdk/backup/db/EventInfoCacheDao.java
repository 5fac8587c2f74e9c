/*
 * Caches timeline event records in the eventInfo and timeFilterEventInfo tables of the per-msisdn
 * database opened through DBStoreHelper. Writes turn an EventInfoModel into ContentValues and do
 * an insert-or-update keyed on eventID. Reads map each cursor row back to a model and fill its
 * operator name through TimeLineUtil. Paged reads return newest oprTime first, using an
 * "offset,count" limit. Pruning methods keep rows whose eventType is 28. getInstance keeps one
 * instance and replaces it when a different msisdn is passed; the data methods synchronize on that
 * instance.
 */
package com.chinamobile.mcloud.sdk.backup.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.mcloud.sdk.backup.bean.sms.EventInfoModel;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.TimeLineUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络数据(时光相册用到)缓存管理类
 */

public class EventInfoCacheDao implements IEventInfoCacheDao {
    public static final String TAG = "EventInfoCacheDao";
    /**
     * Compared in getInstance to decide whether the cached instance still fits.
     */
    private String msisdn;
    /**
     * Only used to resolve operator display names while reading rows.
     */
    private Context context;
    /**
     * Cached instance returned by getInstance until the msisdn changes.
     */
    private static EventInfoCacheDao eventInfoCacheDao;
    /**
     * Taken once at construction, so it stays bound to this instance's msisdn.
     */
    private DBStoreHelper dbHelper;

    private EventInfoCacheDao(Context context, String msisdn) {
        this.context = context;
        this.msisdn = msisdn;
        this.dbHelper = DBStoreHelper.getInstance(context, msisdn);
    }

    /**
     * A null msisdn throws at equals. Switching msisdn builds a new instance whose helper comes
     * from DBStoreHelper.getInstance.
     */
    public static IEventInfoCacheDao getInstance(Context context, String msisdn) {
        if (eventInfoCacheDao == null || !msisdn.equals(eventInfoCacheDao.msisdn)) {
            eventInfoCacheDao = new EventInfoCacheDao(context, msisdn);
        }
        return eventInfoCacheDao;
    }

    /**
     * Returns the update's affected-row count when a row with this eventID exists, otherwise the
     * new row id from insert (-1 if the insert fails). Returns -1 up front for null input. Always
     * targets eventInfo.
     */
    public synchronized long insertOrUpdateEventInfo(EventInfoModel eventInfo) {
        if (dbHelper == null || eventInfo == null) {
            LogUtil.e(TAG, "insertEventInfo, dbHelper or eventInfo is null");
            return -1;
        }
        long result;
        ContentValues cEventInfo = covertEventInfo2CV(eventInfo);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = "eventInfo";
        String[] columns = new String[]{"eventID"};
        String selection = "eventID=?";
        String[] selectionArgs = new String[]{eventInfo.getEventID()};
        Cursor cursor = db.query(table, columns, selection, selectionArgs
                , null, null, null);
        // A null cursor is treated like an empty result and leads to an insert.
        if (cursor != null && cursor.getCount() > 0){
            result = db.update(table, cEventInfo, selection, selectionArgs);
        } else {
            result = db.insert(table, null, cEventInfo);
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    @Override
    public synchronized void saveEventInfos(List<EventInfoModel> eventInfo, String table) {
        if (dbHelper == null || eventInfo == null) {
            LogUtil.e(TAG, "saveEventInfos, dbHelper or eventInfo is null");
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            for (EventInfoModel eventInfoModel : eventInfo) {
                insertOrUpdateEventInfo(eventInfoModel, db, table);
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "saveEventInfos, exception occors, e = " + e.getMessage());
        } finally {
            if (db != null){
                // Closes the database obtained from the shared helper; later getWritableDatabase
                // or getReadableDatabase calls on the helper open it again.
                db.close();
            }
        }
    }

    /**
     * Like the public variant but on a caller-supplied handle and table, swallowing query or write
     * errors so a batch can go on.
     */
    private synchronized void insertOrUpdateEventInfo(EventInfoModel eventInfo, SQLiteDatabase db, String table) {
        if (dbHelper == null || eventInfo == null) {
            LogUtil.e(TAG, "insertEventInfo, dbHelper or eventInfo is null");
            return;
        }
        ContentValues cEventInfo = covertEventInfo2CV(eventInfo);
        String[] columns = new String[]{"eventID"};
        String selection = "eventID=?";
        String[] selectionArgs = new String[]{eventInfo.getEventID()};
        Cursor cursor = null;
        try {
            cursor = db.query(table, columns, selection, selectionArgs
                    , null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                db.update(table, cEventInfo, selection, selectionArgs);
            } else {
                db.insert(table, null, cEventInfo);
            }
        } catch (Exception e){
            LogUtil.e(TAG, "insertOrUpdateEventInfo, exception occors, e = " + e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    @Override
    public synchronized long deleteAll() {
        if (dbHelper == null) {
            LogUtil.e(TAG, "deleteAll, dbHelper is null");
            return -1;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = "eventInfo";
        String whereClause = "eventType" + "<>?";
        String[] whereArgs = new String[]{String.valueOf(28)};
        long result = db.delete(table, whereClause, whereArgs);
        return result;
    }

    /**
     * 获取数据库中最大的oprTime
     */
    @Override
    public synchronized String getLastEventOperTime() {
        Cursor cursor = null;
        String lastTimeLineId = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            String[] columns = {"oprTime"};
            String selection = null;
            String[] selectionArgs = null;
            cursor = db.query("eventInfo", columns, selection, selectionArgs, null, null, "oprTime" + " desc", "0,1");
            if (cursor != null && cursor.moveToFirst()) {
                lastTimeLineId = cursor.getString(cursor.getColumnIndex("oprTime"));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getLastEventOperTime, exception occurs, e = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return lastTimeLineId;
    }

    @Override
    public synchronized String getLastFilterEventOperTime(String queryStart, String queryEnd) {
        Cursor cursor = null;
        String lastTimeLineId = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            String[] columns = {"oprTime"};
            String selection = "oprTime" + ">=? and " + "oprTime" + "<=?";
            String[] selectionArgs = {queryStart,queryEnd};
            cursor = db.query("timeFilterEventInfo", columns, selection, selectionArgs, null, null, "oprTime" + " desc", "0,1");
            if (cursor != null && cursor.moveToFirst()) {
                lastTimeLineId = cursor.getString(cursor.getColumnIndex("oprTime"));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getLastEventOperTime, exception occurs, e = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return lastTimeLineId;
    }


    @Override
    public synchronized long deleteExpireData() {
        if (dbHelper == null) {
            LogUtil.e(TAG, "deleteExpireData, dbHelper is null");
            return -1;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = "eventInfo";
        String whereClause = "eventType" + "<>? and " + "oprTime" + "<?";
        String oldestTime = TimeLineUtil.getOldestTime(getLastEventOperTime());
        String[] whereArgs = new String[]{String.valueOf(28),oldestTime};
        long result = db.delete(table, whereClause, whereArgs);
        return result;
    }

    @Override
    public synchronized List<EventInfoModel> queryEventInfo(int start, int count) {
        List<EventInfoModel> queryRes = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String table = "eventInfo";
            String columns[] = EventInfoCacheTable.ALL_COLUMNS;
            String selection = "oprTime" + ">=?";
            String[] selectionArgs = new String[]{"0"};
            String groupBy = null;
            String having = null;
            String orderBy = "oprTime" + " desc";
            String limit = start + "," + count;

            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    EventInfoModel eventInfo = covertCursor2EventInfo(cursor);
                    queryRes.add(eventInfo);
                    // The model is already in the list; setting the name afterwards still updates
                    // that same object.
                    String objName = TimeLineUtil.getOperName(context, eventInfo);
                    eventInfo.setOperatorName(objName);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "queryEventInfo, exception occurs, e = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return queryRes;
    }

    @Override
    public synchronized List<EventInfoModel> queryFilterEventInfo(int start, int count,String queryStart,String queryEnd){
        List<EventInfoModel> queryRes = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String table = "timeFilterEventInfo";
            String columns[] = EventInfoCacheTable.ALL_COLUMNS;
            String selection = "oprTime" + ">=? and " + "oprTime" + "<=?";
            String[] selectionArgs = new String[]{queryStart, queryEnd};
            String groupBy = null;
            String having = null;
            String orderBy = "oprTime" + " desc";
            String limit = start + "," + count;

            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    EventInfoModel eventInfo = covertCursor2EventInfo(cursor);
                    queryRes.add(eventInfo);
                    String objName = TimeLineUtil.getOperName(context, eventInfo);
                    eventInfo.setOperatorName(objName);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "queryEventInfo, exception occurs, e = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return queryRes;
    }




    @Override
    public synchronized long updateEventStatus(String eventId, int upStatus, String tableName) {
        if (eventId == null) {
            LogUtil.w(TAG, "updateEventStatus, eventId is null");
            return -1;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cvEventInfo = new ContentValues();
        cvEventInfo.put("status", upStatus);
        String whereClause = "eventID" + "=?";
        String[] whereArgs = new String[]{eventId};
        return db.update(tableName, cvEventInfo, whereClause, whereArgs);
    }

    /**
     * Every column read here must be in the cursor's projection, which the query methods supply as
     * EventInfoCacheTable.ALL_COLUMNS. An absent column gives getColumnIndex -1 and the read
     * throws.
     */
    private EventInfoModel covertCursor2EventInfo(Cursor c) {
        EventInfoModel eventInfo = new EventInfoModel();
        eventInfo.setClientType(c.getString(c.getColumnIndex("clientType")));
        eventInfo.setEventID(c.getString(c.getColumnIndex("eventID")));
        eventInfo.setEventType(c.getInt(c.getColumnIndex("eventType")));
        eventInfo.setExtInfo(c.getString(c.getColumnIndex("extInfo")));
        eventInfo.setObjectName(c.getString(c.getColumnIndex("objectName")));
        eventInfo.setOperator(c.getString(c.getColumnIndex("operator")));
        eventInfo.setOprTime(c.getString(c.getColumnIndex("oprTime")));

        eventInfo.setSpace(c.getString(c.getColumnIndex("space")));
        eventInfo.setSpaceContext(c.getInt(c.getColumnIndex("spaceContext")));
        eventInfo.setSpaceName(c.getString(c.getColumnIndex("spaceName")));
        eventInfo.setSpaceOwner(c.getString(c.getColumnIndex("spaceOwner")));
        eventInfo.setStatus(c.getInt(c.getColumnIndex("status")));
        eventInfo.setSubObjects(c.getString(c.getColumnIndex("subObjects")));
        eventInfo.setEventOwner(c.getString(c.getColumnIndex("eventOwner")));
        eventInfo.setObjectNum(c.getInt(c.getColumnIndex("objectNum")));
        eventInfo.setRelativeEventID(c.getString(c.getColumnIndex("relativeEventID")));
        return eventInfo;
    }

    /**
     * eventID is included, so an update writes the same id back into the matched row alongside the
     * other fields.
     */
    private ContentValues covertEventInfo2CV(EventInfoModel eventInfo) {
        ContentValues cv = new ContentValues();

        cv.put("eventID",eventInfo.getEventID());
        cv.put("eventType",eventInfo.getEventType());
        cv.put("clientType",eventInfo.getClientType());
        cv.put("extInfo",eventInfo.getExtInfo());
        cv.put("objectName",eventInfo.getObjectName());
        cv.put("operator",eventInfo.getOperator());
        cv.put("oprTime",eventInfo.getOprTime());
        cv.put("space",eventInfo.getSpace());
        cv.put("spaceContext",eventInfo.getSpaceContext());
        cv.put("spaceName",eventInfo.getSpaceName());
        cv.put("spaceOwner",eventInfo.getSpaceOwner());
        cv.put("status",eventInfo.getStatus());
        cv.put("subObjects",eventInfo.getSubObjects());
        cv.put("eventOwner",eventInfo.getEventOwner());
        cv.put("objectNum",eventInfo.getObjectNum());
        cv.put("relativeEventID",eventInfo.getRelativeEventID());
        return cv;
    }
}
