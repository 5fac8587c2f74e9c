package com.chinamobile.mcloud.sdk.base.data.fmaliy.deletecontents;
import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;


public class DeleteContentsReq {
    public CommonAccountInfo commonAccountInfo;
    public int catalogType;
    public String cloudID;
    public int cloudType;
    public List<String> contentIDList;
    public String path;
}
