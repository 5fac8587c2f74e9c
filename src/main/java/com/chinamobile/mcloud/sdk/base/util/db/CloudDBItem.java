package com.chinamobile.mcloud.sdk.base.util.db;

/** One column of a CloudDBTable: its name and its kind ("item_type_text" for text, else an integer). */
public class CloudDBItem {
    public final String name;
    public final String type;

    public CloudDBItem(String name, String type) {
        this.name = name;
        this.type = type;
    }
}
