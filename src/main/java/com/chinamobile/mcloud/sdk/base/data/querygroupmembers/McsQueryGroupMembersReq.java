package com.chinamobile.mcloud.sdk.base.data.querygroupmembers;

import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.McsPageParameter;

public class McsQueryGroupMembersReq implements java.io.Serializable {
    public McsAccountInfo accountInfo;
    public String groupID;
    public McsPageParameter pageParameter;
}
