package com.chinamobile.mcloud.sdk.base.util.db;

import java.util.ArrayList;
import java.util.List;

/** A table of the SDK's cache database: its name and columns; CloudSQLiteManager creates it. */
public class CloudDBTable {
    protected String table_name;
    protected final List<CloudDBItem> items = new ArrayList<>();

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table_name + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (CloudDBItem item : items) {
            sql.append(", ").append(item.name).append("item_type_text".equals(item.type) ? " TEXT" : " INTEGER");
        }
        return sql.append(")").toString();
    }
}
