package com.chinamobile.mcloud.sdk.family.view;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.deletefamilycloud.DeleteFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.hidefamilycloudontv.HideFamilyCloudOnTVRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudmember.QueryCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.quitfamilycloud.QuitFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.wechatinvitation.WechatInvitationRsp;

/** What FamilySettingPresenter reports to the family settings screen. */
public interface IFamilySettingView {
    void queryMembersSuccess(QueryCloudMemberRsp data);
    void queryMembersFailed();
    void queryWeChatInvitationSuccess(WechatInvitationRsp rsp);
    void queryWeChatInvitationFailed();
    void quitFamilySuccess(QuitFamilyCloudRsp rsp);
    void quitFamilyFailed();
    void deleteFamilySuccess(DeleteFamilyCloudRsp rsp);
    void deleteFamilyFailed();
    void hideFamilyOnTvSuccess(HideFamilyCloudOnTVRsp rsp);
    void hideFamilyOnTvFailed();
}
