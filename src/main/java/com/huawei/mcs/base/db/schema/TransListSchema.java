/*
 * Holds SQL for the HiCloudSdkTransListCust table: a create statement for transfer rows and an
 * ALTER that adds the extInfo text column.
 */
package com.huawei.mcs.base.db.schema;

public class TransListSchema {

    public static final StringBuffer createSql = new StringBuffer().append("create table ").append("HiCloudSdkTransListCust").append("(").append("_id").append(" INTEGER primary key autoincrement,")
            .append("TransID").append(" text,").append("BatchID").append(" text,").append("Type").append(" integer,").append("Mode").append(" integer,").append("ContentID").append(" text,")
            .append("ContentName").append(" text,").append("ContentType").append(" text,").append("Space").append(" text,").append("autoFlag").append(" integer,").append("extInfo").append(" text")
            .append(")");

    /**
     * SQLite rejects adding a column that already exists, so this suits only tables lacking
     * extInfo; createSql already includes that column.
     */
    public static final StringBuffer addExtInfoColumnSql = new StringBuffer().append("ALTER TABLE ").append("HiCloudSdkTransListCust").append(" ADD COLUMN ").append("extInfo").append(" text");

}
