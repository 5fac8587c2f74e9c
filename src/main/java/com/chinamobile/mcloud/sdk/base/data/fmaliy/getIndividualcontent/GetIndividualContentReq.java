package com.chinamobile.mcloud.sdk.base.data.fmaliy.getIndividualcontent;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;


public class GetIndividualContentReq {
    public CommonAccountInfo commonAccountInfo;
    public int contentType;
    public int sortDirection;
    public int contentSortType;
    public int startNumber;
    public int endNumber;
}
