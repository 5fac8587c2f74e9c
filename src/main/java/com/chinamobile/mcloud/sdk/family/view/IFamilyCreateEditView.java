package com.chinamobile.mcloud.sdk.family.view;

import android.view.View;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.getuserinfo.GetUserInfoRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.createfamilycloud.CreateFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.modifycloudmember.ModifyCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.modifyfamilycloud.ModifyFamilyCloudRsp;

public interface IFamilyCreateEditView {
    int getLayoutId();
    void initData();
    void initView();
    void beforeTextChanged(CharSequence charSequence, int start, int count, int after);
    void onTextChanged(CharSequence charSequence, int i, int i1, int i2);
    void afterTextChanged(Editable editable);
    void onClickNoDouble(View v);
    void modifyFamilySuccess(ModifyFamilyCloudRsp rsp);
    void modifyFamilyFailed(ModifyFamilyCloudRsp rsp);
    void createFamilySuccess(CreateFamilyCloudRsp rsp);
    void createFamilyFailed(CreateFamilyCloudRsp rsp);
    void modifyMemberSuccess(ModifyCloudMemberRsp rsp);
    void modifyMemberFailed(ModifyCloudMemberRsp rsp);
    void queryFamilyDiskInfoSuccess(GetUserInfoRsp rsp);
    void queryFamilyDiskInfoFailed(GetUserInfoRsp rsp);
}
