package com.chinamobile.mcloud.sdk.family.view;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.createfamilycloud.CreateFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.getuserinfo.GetUserInfoRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.modifycloudmember.ModifyCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.modifyfamilycloud.ModifyFamilyCloudRsp;

/** What FamilyCreateEditPresenter reports to the family create / rename screen. */
public interface IFamilyCreateEditView {
    void modifyFamilySuccess(ModifyFamilyCloudRsp rsp);
    void modifyFamilyFailed(ModifyFamilyCloudRsp rsp);
    void createFamilySuccess(CreateFamilyCloudRsp rsp);
    void createFamilyFailed(CreateFamilyCloudRsp rsp);
    void modifyMemberSuccess(ModifyCloudMemberRsp rsp);
    void modifyMemberFailed(ModifyCloudMemberRsp rsp);
    void queryFamilyDiskInfoSuccess(GetUserInfoRsp rsp);
    void queryFamilyDiskInfoFailed(GetUserInfoRsp rsp);
}
