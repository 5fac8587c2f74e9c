package com.chinamobile.mcloud.sdk.base.data.fmaliy.copycontentsmcs;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;


public class CopyContentsMCSReq {
    public CommonAccountInfo commonAccountInfo;
    public int sourceType;
    public String destCloudID;
    public String destPath;
    public int destType;
    public String[] catalogList;
    public String[] contentList;
}
