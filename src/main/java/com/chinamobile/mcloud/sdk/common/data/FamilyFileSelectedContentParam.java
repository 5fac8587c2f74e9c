package com.chinamobile.mcloud.sdk.common.data;


public class FamilyFileSelectedContentParam {
    public String currentFullPath;
    public String dataList;
    public String index;
    public String selectedPosition;
    public String isCancelFinish;
}
