package com.chinamobile.mcloud.sdk.base.data.deletegroup;

import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;

public class McsDeleteGroupReq implements java.io.Serializable {
    public McsAccountInfo accountInfo;
    public String groupID;
}
