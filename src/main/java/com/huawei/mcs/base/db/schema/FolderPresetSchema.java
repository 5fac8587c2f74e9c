/*
 * Holds the SQL that creates the HiCloudSdkFolderPreset table only if it is absent, with an
 * autoincrement _id key, text catalog id, parent id and name columns, and integer flag, type and
 * level columns.
 */
package com.huawei.mcs.base.db.schema;

public class FolderPresetSchema {

    public static final StringBuffer createSql = new StringBuffer().append("create table if not exists ").append("HiCloudSdkFolderPreset").append("(").append("_id").append(" INTEGER primary key autoincrement,")
            .append("PresetID").append(" text,").append("CatalogID").append(" text,").append("ParentCatalogID").append(" text,").append("SysFlag").append(" integer,")
            .append("CatalogName").append(" text,").append("CatalogType").append(" integer,").append("CatalogLevel").append(" integer").append(")");

}
