package com.chinamobile.mcloud.sdk.family.view;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudmember.QueryCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.queryfamilycloud.QueryFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.wechatinvitation.WechatInvitationRsp;

/** What SwitchFamilyPresenter reports to the family switch screen. */
public interface ISwitchFamilyView {
    void familyListSuccess(QueryFamilyCloudRsp data);
    void familyListFailed();
    void queryMemberSuccess(QueryCloudMemberRsp data);
    void queryMemberFailed();
    void queryWeChatInvitationSuccess(WechatInvitationRsp rsp);
    void queryWeChatInvitationFailed();
}
