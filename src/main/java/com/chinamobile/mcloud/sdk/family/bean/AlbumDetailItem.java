package com.chinamobile.mcloud.sdk.family.bean;

import java.util.List;
import java.util.ArrayList;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;

public class AlbumDetailItem {
    public String newGroupDate;
    public String groupDate;
    public List selectNo;
    public List selectList;
    public boolean isSelectAll;
    public ArrayList<ContentInfo> contents;
}
