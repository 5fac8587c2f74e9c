package com.chinamobile.mcloud.sdk.file.filelist;

import java.util.List;
import java.util.ArrayList;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFileInfoModel;

public class CloudSdkFileListAdapter {
    public String showState;
    public String total;
    public ArrayList<CloudSdkFileInfoModel> selectItem;
    public int selectCount;
    public List contentSelectIds;
    public List catalogSelectIds;
    public List getCatalogSelectIds() { return catalogSelectIds; }
    public List getContentSelectIds() { return contentSelectIds; }
    public int getSelectCount() { return selectCount; }
    public void cancel(boolean a0) {}
    public ArrayList<CloudSdkFileInfoModel> getSelectItem() { return selectItem; }
    public void getItem(int a0) {}
    public void setOnStateChangeListener(Object a0, Object a1, Object a2) {}
    public String getTotal() { return total; }
    public void selectAll() {}
    public void selectNothing() {}
    public void delete(boolean a0) {}
    public String getShowState() { return showState; }
}
