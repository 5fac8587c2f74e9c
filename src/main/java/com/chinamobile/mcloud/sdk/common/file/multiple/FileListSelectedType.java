package com.chinamobile.mcloud.sdk.common.file.multiple;


/** What a multiple-choice file list has selected, which decides the bottom menu's items. */
public enum FileListSelectedType {
    ALL_UNSELECTED, CATALOG_AND_CONTENT, MULTIPLE_CATALOG, MULTIPLE_CONTENT, SINGLE_CATALOG, SINGLE_CONTENT
}
