package com.chinamobile.mcloud.community.activity;

import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFileInfoModel;

public class CloudSdkImportUploadAdapter {
    public List<McsContentInfo> familyContentSelect;
    public List<CloudSdkFileInfoModel> selectItem;
    public int selectCount;
    public void addIgnoreType(int a0) {}
    public void setOnStateChangeListener(Object a0, Object a1, Object a2) {}
    public int getSelectCount() { return selectCount; }
    public void getItem(int a0) {}
    public List<CloudSdkFileInfoModel> getSelectItem() { return selectItem; }
    public List<McsContentInfo> getFamilyContentSelect() { return familyContentSelect; }
    public Object getFamilyCatalogSelectIds(Object a0) { return null; }
    public Object getFamilyContentSelectIds(Object a0) { return null; }
}
