package com.chinamobile.mcloud.sdk.common.file.multiple;


public class FileListSelectedType {
    public static final int ALL_UNSELECTED = 0;
    public static final int CATALOG_AND_CONTENT = 1;
    public static final int MULTIPLE_CATALOG = 2;
    public static final int MULTIPLE_CONTENT = 3;
    public static final int SINGLE_CATALOG = 4;
    public static final int SINGLE_CONTENT = 5;
}
