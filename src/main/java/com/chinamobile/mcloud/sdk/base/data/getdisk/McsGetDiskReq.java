package com.chinamobile.mcloud.sdk.base.data.getdisk;

import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.McsUserDynamicInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;

public class McsGetDiskReq implements java.io.Serializable {
    public CommonAccountInfo commonAccountInfo;
    public int sourceType;
    public String destCloudID;
    public String destPath;
    public String destType;
    public String catalogList;
    public String contentList;
    public McsAccountInfo accountInfo;
    public String groupID;
    public List<String> uploadCatalogList;
    public List<String> uploadContentList;
    public String destCatalogID;
    public McsUserDynamicInfo userDynamicInfo;
    public int contentType;
    public int sortDirection;
    public int contentSortType;
    public int startNumber;
    public int endNumber;
    public String catalogID;
    public String msisdn;
    public int catalogType;
}
