package com.chinamobile.mcloud.sdk.family.view;
import androidx.annotation.NonNull;

import android.view.View;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudmember.QueryCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.wechatinvitation.WechatInvitationRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.deletefamilycloud.DeleteFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.hidefamilycloudontv.HideFamilyCloudOnTVRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.quitfamilycloud.QuitFamilyCloudRsp;

public interface IFamilySettingView {
    int getLayoutId();
    void initData();
    void initView();
    void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state);
    void onClickNoDouble(View v);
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
    void onBackPressed();
}
