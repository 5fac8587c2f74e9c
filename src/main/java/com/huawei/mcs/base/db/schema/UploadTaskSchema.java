/*
 * Holds SQL for the HiCloudSdkUploadTask table: a create statement with path, content, size,
 * version, digest, time, group and state columns, plus two ALTER statements that add group_id and
 * group_path to tables lacking them.
 */
package com.huawei.mcs.base.db.schema;

public class UploadTaskSchema {

    /**
     * There is no if-not-exists clause, so SQLite rejects this statement on a database that
     * already has the table.
     */
    public static final StringBuffer createSql = new StringBuffer().append("create table ").append("HiCloudSdkUploadTask").append("(").append("_id").append(" INTEGER primary key autoincrement,")
            .append("type").append(" integer,").append("remotePath").append(" text,").append("remoteUrl").append(" text,").append("localPath").append(" text,").append("contentID").append(" text,")
            .append("parentCatalogID").append(" text,").append("taskID").append(" text,").append("contentName").append(" text,").append("contentSuffix").append(" text,").append("size").append(" integer,")
            .append("etag").append(" text,").append("fileVersion").append(" text,").append("digest").append(" text,").append("createTime").append(" text,").append("clearTime").append(" text,")
            .append("group_id").append(" text,").append("group_path").append(" text,").append("state").append(" integer")
            .append(")");

    /**
     * Each ALTER adds one column and fails if that column already exists; both columns are already
     * in createSql.
     */
    public static final StringBuffer addGroupIdColumnSql = new StringBuffer().append("ALTER TABLE ").append("HiCloudSdkUploadTask").append(" ADD COLUMN ").append("group_id").append(" text");
    public static final StringBuffer addGroupPathColumnSql = new StringBuffer().append("ALTER TABLE ").append("HiCloudSdkUploadTask").append(" ADD COLUMN ").append("group_path").append(" text");
}
