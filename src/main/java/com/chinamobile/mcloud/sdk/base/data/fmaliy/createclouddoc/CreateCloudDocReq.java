package com.chinamobile.mcloud.sdk.base.data.fmaliy.createclouddoc;

import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;

public class CreateCloudDocReq {
    public CommonAccountInfo commonAccountInfo;
    public String catalogType;
    public String cloudID;
    public List<String> catalogIDs;
    public String path;
    public List<String> contentIDList;
    public String docLibName;
}
