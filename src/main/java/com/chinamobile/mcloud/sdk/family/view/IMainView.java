package com.chinamobile.mcloud.sdk.family.view;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.queryavailablebenefit.QueryAvailableBenefitRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudmember.QueryCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.queryfamilycloud.QueryFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.wechatinvitation.WechatInvitationRsp;

/** What FamilyMainPresenter reports to the family home screen. */
public interface IMainView {
    void queryFamilyCloudSuccess(QueryFamilyCloudRsp rsp);
    void queryFamilyCloudFail();
    void queryCloudMemberSuccess(QueryCloudMemberRsp rsp);
    void queryCloudMemberFail();
    void queryBenefitSuccess(QueryAvailableBenefitRsp rsp);
    void queryBenefitFailed();
    void createCatalogExtSuccess(CloudCatalogInfo cloudCatalogInfo);
    void createCatalogExtFail(String error);
    void queryWeChatInvitationSuccess(WechatInvitationRsp rsp);
    void queryWeChatInvitationFailed();
    void reDisplayCreateNewFolderDialog();
    void showLoading();
    void hideLoading();
}
