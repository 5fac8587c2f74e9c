package com.chinamobile.mcloud.sdk.base.data.creategroup;

import com.chinamobile.mcloud.sdk.base.data.McsShareGroup;

public class McsCreateGroupReq implements java.io.Serializable {
    public McsShareGroup groupInfo;
}
