package com.chinamobile.mcloud.sdk.family.adapter;

import java.util.List;
import java.util.ArrayList;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFamilyFileInfoModel;

public class CloudSdkFamilyFileListAdapter {
    public ArrayList<CloudSdkFamilyFileInfoModel> selectItem;
    public List<String> contentSelectIds;
    public int selectedContentOwner;
    public String fileListSelectedType;
    public String total;
    public String showState;
    public String data;
    public void setData(String data) { this.data = data; }
    public void onItemLongClick(Object a0) {}
    public void notifyDataSetChanged() {}
    public String getShowState() { return showState; }
    public void cancel(boolean a0) {}
    public void selectAll() {}
    public void selectNothing() {}
    public void setOnStateChangeListener(Object a0, Object a1, Object a2) {}
    public String getTotal() { return total; }
    public String getFileListSelectedType() { return fileListSelectedType; }
    public int getSelectedContentOwner() { return selectedContentOwner; }
    public List<String> getFamilyCatalogSelectIds(Object a0) { return null; }
    public List<String> getContentSelectIds() { return contentSelectIds; }
    public void deleteExcludeWithoutPermission(boolean a0, boolean a1) {}
    public Object getItem(int a0) { return null; }
    public ArrayList<CloudSdkFamilyFileInfoModel> getSelectItem() { return selectItem; }
}
