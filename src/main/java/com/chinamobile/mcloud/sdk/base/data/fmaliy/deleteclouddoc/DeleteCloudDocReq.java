package com.chinamobile.mcloud.sdk.base.data.fmaliy.deleteclouddoc;
import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;


public class DeleteCloudDocReq {
    public CommonAccountInfo commonAccountInfo;
    public int catalogType;
    public String cloudID;
    public List<String> catalogIDs;
}
