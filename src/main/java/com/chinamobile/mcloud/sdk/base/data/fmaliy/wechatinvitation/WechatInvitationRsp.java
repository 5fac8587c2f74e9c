package com.chinamobile.mcloud.sdk.base.data.fmaliy.wechatinvitation;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;
import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.FamilyCloud;

public class WechatInvitationRsp extends BaseRsp {
    public String invitationURL;
    public String invitationCode;
    public List<FamilyCloud> familyCloudList;
    public List cloudMemberList;
    public String totalCount;
}
