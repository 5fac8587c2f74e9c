/*
 * Stores a catalog's folder fields in the HiCloudSdkFolderPreset table of the user database under
 * a preset ID, and maps a preset ID back to the stored catalog ID. The two static methods share no
 * state beyond that table and its PresetID and CatalogID columns, so a lookup can only find a row
 * written earlier by an insert with the same preset ID.
 */
package com.huawei.mcs.cloud.file.cache2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.database.UserDbUtils;
import com.huawei.mcs.cloud.file.content.CatalogInfo;
import com.huawei.tep.utils.LogUtil2;

public class FolderPresetDb {
    // Returns -1 for a null catalog, 0 when no user account is set or the insert fails.
    public static long insertFolderPreset(Context context, CatalogInfo catalog, String presetID) {
        if (catalog == null) {
            return -1;
        }
        try {
            // The account check runs before any row is built, so nothing is written while the
            // user_account config value is null.
            if (McsConfig.getString("user_account") == null) {
                return 0;
            }
            ContentValues values = new ContentValues();
            values.put("CatalogID", catalog.catalogId);
            values.put("CatalogLevel", Integer.valueOf(catalog.catalogLevel));
            values.put("CatalogName", catalog.catalogName);
            values.put("CatalogType", Integer.valueOf(catalog.catalogType));
            values.put("ParentCatalogID", catalog.parentCatalogId);
            values.put("PresetID", presetID);
            values.put("SysFlag", Integer.valueOf(catalog.isFixedDir));
            // Whatever UserDbUtils.insertRow returns is passed straight through; only a thrown
            // exception is turned into 0 here.
            return UserDbUtils.insertRow(context, "HiCloudSdkFolderPreset", values);
        } catch (Exception e) {
            LogUtil2.error("HiCloudSdkFolderPresetDb", "insertFolderPreset insert Exception.", e);
            return 0;
        }
    }

    public static String queryCatalogIdByPresetId(Context context, String presetID) {
        if (presetID == null) {
            return null;
        }
        Cursor cursor = null;
        String catalogID = null;
        try {
            cursor = UserDbUtils.query(context, "HiCloudSdkFolderPreset", new String[]{"CatalogID"}, "PresetID = ?", new String[]{presetID}, null, null, null);
            // Only the first matching row is read, so with duplicate preset IDs the other rows are
            // ignored; with no match the result stays null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                catalogID = cursor.getString(cursor.getColumnIndex("CatalogID"));
            }
        } catch (Exception e) {
            LogUtil2.error("HiCloudSdkFolderPresetDb", "queryCatalogIdByPresetId query Exception.", e);
        } finally {
            // The cursor is closed on every path, including after a logged query exception, which
            // also leaves the result null.
            if (cursor != null) {
                cursor.close();
            }
        }
        return catalogID;
    }
}
