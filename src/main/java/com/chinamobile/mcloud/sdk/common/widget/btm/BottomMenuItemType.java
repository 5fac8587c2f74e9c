package com.chinamobile.mcloud.sdk.common.widget.btm;

/** The actions of a file list's bottom menu. */
public enum BottomMenuItemType {
    DELETE, DOWNLOAD, MOVE, RENAME, SHARE
}
