package com.chinamobile.mcloud.sdk.family.presenter;

import android.content.Context;

import com.chinamobile.mcloud.community.manager.CloudSdkFamilyManager;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudmember.QueryCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.wechatinvitation.WechatInvitationRsp;
import com.chinamobile.mcloud.sdk.family.view.IMemberView;

/** A family's members, a page at a time, and an invitation to it. */
public class MemberPresenter {
    protected final Context context;
    private final IMemberView view;

    public MemberPresenter(Context context, IMemberView view) {
        this.context = context;
        this.view = view;
    }

    public void queryMembers(String cloudId, PageInfo pageInfo) {
        CloudSdkFamilyManager.getInstance().getFamilyMemberList(cloudId, pageInfo, new CloudSdkFamilyManager.MemberCallback() {
            @Override
            public void onSuccess(QueryCloudMemberRsp rsp) {
                view.queryMembersSuccess(rsp);
            }

            @Override
            public void onFailed() {
                view.queryMembersFailed();
            }
        });
    }

    public void queryWeChatInvitation(String cloudId) {
        CloudSdkFamilyManager.getInstance().invitationFamilyMember(cloudId, new CloudSdkFamilyManager.InvitationMemberCallback() {
            @Override
            public void onSuccess(WechatInvitationRsp rsp) {
                view.queryWeChatInvitationSuccess(rsp);
            }

            @Override
            public void onFailed() {
                view.queryWeChatInvitationFailed();
            }
        });
    }
}
