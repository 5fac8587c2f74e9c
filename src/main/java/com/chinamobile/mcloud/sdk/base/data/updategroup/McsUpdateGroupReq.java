package com.chinamobile.mcloud.sdk.base.data.updategroup;

import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;

public class McsUpdateGroupReq implements java.io.Serializable {
    public McsAccountInfo accountInfo;
    public String groupName;
    public int headType;
    public String groupID;
    public String headUrl;
}
