package com.chinamobile.mcloud.sdk.trans.okgo.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/** State of one transfer, stored as one row of the transfer tables. */
public class Progress implements Serializable {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String accountID;
    public String contentId;
    public String fileName;
    public String path;
    public String thumbUrl;
    public long date;
    public String folder;
    public String filePath;
    public long totalSize = -1;
    public long currentSize;
    public float fraction;
    public long speed;
    public int status;
    public int isAuto;
    public int netWorkException;
    public int priority;
    public String resultCode;
    public String resultCodeGetURl;
    public String photoType;
    public int downloadType;
    public int uploadType;

    public static final String[] COLUMNS = {"tag", "accountID", "contentId", "fileName", "path", "thumbUrl", "date",
            "folder", "filePath", "totalSize", "currentSize", "fraction", "speed", "status", "isAuto",
            "netWorkException", "priority", "resultCode", "resultCodeGetURl", "photoType", "downloadType", "uploadType"};

    public static String createTableColumns() {
        StringBuilder sb = new StringBuilder("tag TEXT PRIMARY KEY");
        for (int i = 1; i < COLUMNS.length; i++) sb.append(", ").append(COLUMNS[i]);
        return sb.toString();
    }

    public static ContentValues buildContentValues(Progress p) {
        ContentValues v = buildUpdateContentValues(p);
        v.put("tag", p.tag);
        v.put("accountID", p.accountID);
        v.put("contentId", p.contentId);
        v.put("fileName", p.fileName);
        v.put("path", p.path);
        v.put("thumbUrl", p.thumbUrl);
        v.put("folder", p.folder);
        v.put("filePath", p.filePath);
        v.put("photoType", p.photoType);
        v.put("downloadType", p.downloadType);
        v.put("uploadType", p.uploadType);
        return v;
    }

    /** The columns that change while a transfer runs. */
    public static ContentValues buildUpdateContentValues(Progress p) {
        ContentValues v = new ContentValues();
        v.put("date", p.date);
        v.put("totalSize", p.totalSize);
        v.put("currentSize", p.currentSize);
        v.put("fraction", p.fraction);
        v.put("speed", p.speed);
        v.put("status", p.status);
        v.put("isAuto", p.isAuto);
        v.put("netWorkException", p.netWorkException);
        v.put("priority", p.priority);
        v.put("resultCode", p.resultCode);
        v.put("resultCodeGetURl", p.resultCodeGetURl);
        v.put("filePath", p.filePath);
        return v;
    }

    public static Progress parseCursorToBean(Cursor c) {
        Progress p = new Progress();
        p.tag = c.getString(c.getColumnIndexOrThrow("tag"));
        p.accountID = c.getString(c.getColumnIndexOrThrow("accountID"));
        p.contentId = c.getString(c.getColumnIndexOrThrow("contentId"));
        p.fileName = c.getString(c.getColumnIndexOrThrow("fileName"));
        p.path = c.getString(c.getColumnIndexOrThrow("path"));
        p.thumbUrl = c.getString(c.getColumnIndexOrThrow("thumbUrl"));
        p.date = c.getLong(c.getColumnIndexOrThrow("date"));
        p.folder = c.getString(c.getColumnIndexOrThrow("folder"));
        p.filePath = c.getString(c.getColumnIndexOrThrow("filePath"));
        p.totalSize = c.getLong(c.getColumnIndexOrThrow("totalSize"));
        p.currentSize = c.getLong(c.getColumnIndexOrThrow("currentSize"));
        p.fraction = c.getFloat(c.getColumnIndexOrThrow("fraction"));
        p.speed = c.getLong(c.getColumnIndexOrThrow("speed"));
        p.status = c.getInt(c.getColumnIndexOrThrow("status"));
        p.isAuto = c.getInt(c.getColumnIndexOrThrow("isAuto"));
        p.netWorkException = c.getInt(c.getColumnIndexOrThrow("netWorkException"));
        p.priority = c.getInt(c.getColumnIndexOrThrow("priority"));
        p.resultCode = c.getString(c.getColumnIndexOrThrow("resultCode"));
        p.resultCodeGetURl = c.getString(c.getColumnIndexOrThrow("resultCodeGetURl"));
        p.photoType = c.getString(c.getColumnIndexOrThrow("photoType"));
        p.downloadType = c.getInt(c.getColumnIndexOrThrow("downloadType"));
        p.uploadType = c.getInt(c.getColumnIndexOrThrow("uploadType"));
        return p;
    }
}
