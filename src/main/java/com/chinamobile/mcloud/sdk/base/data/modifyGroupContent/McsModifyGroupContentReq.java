package com.chinamobile.mcloud.sdk.base.data.modifyGroupContent;
import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;


public class McsModifyGroupContentReq implements java.io.Serializable {
    public McsAccountInfo accountInfo;
    public String groupID;
    public String path;
    public String contentID;
    public String contentName;
}
