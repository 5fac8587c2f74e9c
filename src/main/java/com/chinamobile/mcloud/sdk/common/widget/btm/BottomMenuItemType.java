package com.chinamobile.mcloud.sdk.common.widget.btm;


public class BottomMenuItemType {
    public static final int DELETE = 0;
    public static final int DOWNLOAD = 1;
    public static final int MOVE = 2;
    public static final int RENAME = 3;
}
