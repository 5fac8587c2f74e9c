package com.chinamobile.mcloud.sdk.family.view;

import android.view.View;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudmember.QueryCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.queryfamilycloud.QueryFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.wechatinvitation.WechatInvitationRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.createcloudphoto.CreateCloudPhotoRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.queryavailablebenefit.QueryAvailableBenefitRsp;

public interface IAlbumCreateView {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
    void onPageScrollStateChanged(int state);
    void onPageSelected(int position);
    void queryFamilyCloudSuccess(QueryFamilyCloudRsp rsp);
    void queryFamilyCloudFail();
    void createFamilyAlbumSuccess(CreateCloudPhotoRsp rsp);
    void createFamilyAlbumFailed(CreateCloudPhotoRsp rsp);
    void onLeftClick(View v);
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
    void onClick(View v);
    void onNoDoubleClick(View v);
    void onPositiveClick(String folderName);
    void onNegtiveClick();
    int getLayoutId();
    void initData();
    void initView();
    void beforeTextChanged(CharSequence charSequence, int start, int count, int after);
    void onTextChanged(CharSequence charSequence, int i, int i1, int i2);
    void afterTextChanged(Editable editable);
    void onClickNoDouble(View v);
}
