package com.chinamobile.mcloud.sdk.family.view;
import androidx.annotation.NonNull;

import android.view.View;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudmember.QueryCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.wechatinvitation.WechatInvitationRsp;

public interface IMemberView {
    void onNoDoubleItemClick(View view, int position);
    void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state);
    void onClickNoDouble(View v);
    void onDownRefresh();
    void onUpRefresh();
    void queryMembersFailed();
    void queryMembersSuccess(QueryCloudMemberRsp familyMemberListRsp);
    void queryWeChatInvitationFailed();
    void queryWeChatInvitationSuccess(WechatInvitationRsp wechatInvitationRsp);
}
