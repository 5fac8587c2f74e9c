package com.chinamobile.mcloud.sdk.common.data;


public class FamilyFileSelectedContentParam {
    public String currentFullPath;
    public java.util.List<CloudSdkFamilyFileInfoModel> dataList;
    public int index;
    public int selectedPosition;
    public boolean isCancelFinish;
}
