package com.chinamobile.mcloud.sdk.family.view;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudmember.QueryCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.wechatinvitation.WechatInvitationRsp;

/** What MemberPresenter reports to the family member list. */
public interface IMemberView {
    void queryMembersFailed();
    void queryMembersSuccess(QueryCloudMemberRsp familyMemberListRsp);
    void queryWeChatInvitationFailed();
    void queryWeChatInvitationSuccess(WechatInvitationRsp wechatInvitationRsp);
}
