package com.chinamobile.mcloud.sdk.base.data.groupgenerateinvitationurl;

import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;

public class McsGroupGenerateInvitationUrlReq implements java.io.Serializable {
    public McsAccountInfo inviter;
    public String groupID;
    public String channelType;
}
