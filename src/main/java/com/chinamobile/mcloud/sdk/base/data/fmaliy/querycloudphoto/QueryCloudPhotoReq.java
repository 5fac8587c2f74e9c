package com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudphoto;

import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;

public class QueryCloudPhotoReq {
    public String mSISDN;
    public int endNumber;
    public int startNumber;
    public String contentSuffix;
    public int contentSortType;
    public int contentType;
    public int sortDirection;
    public int isSumnum;
    public String catalogID;
    public String channelList;
    public CommonAccountInfo commonAccountInfo;
    public int catalogType;
    public String cloudID;
    public int cloudType;
    public List<String> contentIDList;
    public String path;
    public PageInfo pageInfo;
    public int photoType;
    public void setChannelList(String channelList) { this.channelList = channelList; }
    public void setCatalogID(String catalogID) { this.catalogID = catalogID; }
    public void setIsSumnum(int isSumnum) { this.isSumnum = isSumnum; }
    public void setSortDirection(int sortDirection) { this.sortDirection = sortDirection; }
    public void setContentType(int contentType) { this.contentType = contentType; }
    public void setContentSortType(int contentSortType) { this.contentSortType = contentSortType; }
    public void setContentSuffix(String contentSuffix) { this.contentSuffix = contentSuffix; }
    public void setStartNumber(int startNumber) { this.startNumber = startNumber; }
    public void setEndNumber(int endNumber) { this.endNumber = endNumber; }
    public void setCommonAccountInfo(CommonAccountInfo commonAccountInfo) { this.commonAccountInfo = commonAccountInfo; }
    public void setMSISDN(String mSISDN) { this.mSISDN = mSISDN; }
}
