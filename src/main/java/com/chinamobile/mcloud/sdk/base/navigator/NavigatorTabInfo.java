package com.chinamobile.mcloud.sdk.base.navigator;

/** One tab of a pager: its id, title, tag, type and whether it shows. */
public class NavigatorTabInfo implements java.io.Serializable {
    public long id;
    public String title;
    public String tag;
    public String type;
    public boolean visible;

    public NavigatorTabInfo(long id, String title, String tag, String type, boolean visible) {
        this.id = id;
        this.title = title;
        this.tag = tag;
        this.type = type;
        this.visible = visible;
    }
}
