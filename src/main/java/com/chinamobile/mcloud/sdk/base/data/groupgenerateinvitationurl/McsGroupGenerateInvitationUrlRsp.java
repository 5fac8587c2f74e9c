package com.chinamobile.mcloud.sdk.base.data.groupgenerateinvitationurl;

import com.chinamobile.mcloud.sdk.base.data.McsNetRespone;

public class McsGroupGenerateInvitationUrlRsp extends McsNetRespone {
    public String invitationUrl;
}
