package com.chinamobile.mcloud.sdk.base.data.groupupdatemember;

import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;

public class McsGroupUpdateMemberReq implements java.io.Serializable {
    public McsAccountInfo accountInfo;
    public String nickName;
    public String groupID;
}
