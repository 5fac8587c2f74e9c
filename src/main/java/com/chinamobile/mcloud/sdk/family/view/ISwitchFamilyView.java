package com.chinamobile.mcloud.sdk.family.view;
import androidx.annotation.NonNull;

import android.view.View;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudmember.QueryCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.queryfamilycloud.QueryFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.wechatinvitation.WechatInvitationRsp;

public interface ISwitchFamilyView {
    void onBackPressed();
    void onClickNoDouble(View v);
    void onNoDoubleClick(View v);
    void onNoDoubleItemClick(View v, int position);
    void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state);
    void familyListSuccess(QueryFamilyCloudRsp data);
    void familyListFailed();
    void queryMemberSuccess(QueryCloudMemberRsp data);
    void queryMemberFailed();
    void queryWeChatInvitationSuccess(WechatInvitationRsp rsp);
    void queryWeChatInvitationFailed();
    void onDownRefresh();
    void onUpRefresh();
}
