package com.chinamobile.mcloud.sdk.base.data;


/** A share group as queryGroup lists it, with its latest activity. */
public class McsShareGroup implements java.io.Serializable {
    public String groupID;
    public String groupName;
    public String optNickName;
    public McsUserLatestDynamicInfo userLatestDynamicInfo;
    public McsAccountInfo accountInfo;
    public int headType;
    public String headUrl;
    public String lastUpdateTime;
}
