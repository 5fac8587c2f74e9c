package com.cmcc.aoe.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps on this device that host the push client ("versions" table): their app id, package,
 * client version and service. aoe_config holds the private flag ("1" = service not exported).
 */
public class AoeAppInfoProvider {

    private static AoeAppInfoProvider instance;
    private final Context context;

    private AoeAppInfoProvider(Context context) {
        this.context = context;
    }

    public static synchronized AoeAppInfoProvider getInstance(Context context) {
        if (instance == null) {
            instance = new AoeAppInfoProvider(context.getApplicationContext());
        }
        return instance;
    }

    /** All rows; with publicOnly, only apps whose service is exported. */
    public List<AoeAppInfo> queryAll(boolean publicOnly) {
        synchronized (DatabaseHelper.class) {
            List<AoeAppInfo> list = new ArrayList<AoeAppInfo>();
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            Cursor c = publicOnly
                    ? db.query("versions", null, "aoe_config IS NULL OR aoe_config != ?", new String[]{"1"}, null, null, "version DESC")
                    : db.query("versions", null, null, null, null, null, "version DESC");
            try {
                while (c.moveToNext()) {
                    AoeAppInfo info = new AoeAppInfo();
                    info.setVersion(c.getString(c.getColumnIndexOrThrow("version")));
                    info.setPackageName(c.getString(c.getColumnIndexOrThrow("pkg_name")));
                    info.setAppId(c.getString(c.getColumnIndexOrThrow("appid")));
                    info.setServiceName(c.getString(c.getColumnIndexOrThrow("service_name")));
                    info.setLastModified(c.getString(c.getColumnIndexOrThrow("add_time")));
                    info.setPrivateFlag(c.getString(c.getColumnIndexOrThrow("aoe_config")));
                    list.add(info);
                }
            } finally {
                c.close();
            }
            return list;
        }
    }

    public List<AoeAppInfo> getApps(boolean publicOnly) {
        return queryAll(publicOnly);
    }

    public List<AoeAppInfo> getAppList(boolean publicOnly) {
        return queryAll(publicOnly);
    }

    public List<AoeAppInfo> queryApps(boolean publicOnly) {
        return queryAll(publicOnly);
    }

    public AoeAppInfo getByAppId(String appId) {
        for (AoeAppInfo info : queryAll(false)) {
            if (appId != null && appId.equals(info.getAppId())) return info;
        }
        return null;
    }

    public AoeAppInfo find(String appId) {
        return getByAppId(appId);
    }

    public AoeAppInfo findByAppId(String appId) {
        return getByAppId(appId);
    }

    public AoeAppInfo queryByKey(String appId) {
        return getByAppId(appId);
    }

    public AoeAppInfo getByPackageName(String pkg) {
        for (AoeAppInfo info : queryAll(false)) {
            if (pkg != null && pkg.equals(info.getPackageName())) return info;
        }
        return null;
    }

    public AoeAppInfo queryAppInfo(String pkg) {
        return getByPackageName(pkg);
    }

    /** Replaces the table with the given list. */
    public void saveAll(List<AoeAppInfo> list) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            db.delete("versions", null, null);
            for (AoeAppInfo info : list) {
                ContentValues values = new ContentValues();
                values.put("version", info.getVersion());
                values.put("pkg_name", info.getPackageName());
                values.put("appid", info.getAppId());
                values.put("service_name", info.getServiceName());
                values.put("add_time", info.getLastModified());
                values.put("aoe_config", info.getPrivateFlag());
                db.insert("versions", null, values);
            }
        }
    }

    public void deleteAppInfo(String pkg) {
        synchronized (DatabaseHelper.class) {
            DatabaseHelper.getInstance(context).getWritableDatabase()
                    .delete("versions", "pkg_name = ?", new String[]{pkg});
        }
    }
}
