package com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentinfo;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;

/** Lists the contents of one family album (catalogID), numbered from startNumber to endNumber. */
public class QueryContentInfoReq {
    public String mSISDN;
    public String catalogID;
    public String channelList;
    public String contentSuffix;
    public int contentSortType;
    public int contentType;
    public int sortDirection;
    public int isSumnum;
    public int startNumber;
    public int endNumber;
    public CommonAccountInfo commonAccountInfo;
    public void setMSISDN(String mSISDN) { this.mSISDN = mSISDN; }
    public void setCatalogID(String catalogID) { this.catalogID = catalogID; }
    public void setChannelList(String channelList) { this.channelList = channelList; }
    public void setContentSuffix(String contentSuffix) { this.contentSuffix = contentSuffix; }
    public void setContentSortType(int contentSortType) { this.contentSortType = contentSortType; }
    public void setContentType(int contentType) { this.contentType = contentType; }
    public void setSortDirection(int sortDirection) { this.sortDirection = sortDirection; }
    public void setIsSumnum(int isSumnum) { this.isSumnum = isSumnum; }
    public void setStartNumber(int startNumber) { this.startNumber = startNumber; }
    public void setEndNumber(int endNumber) { this.endNumber = endNumber; }
    public void setCommonAccountInfo(CommonAccountInfo commonAccountInfo) { this.commonAccountInfo = commonAccountInfo; }
}
