package com.chinamobile.mcloud.sdk.family.presenter;

import android.content.Context;

import com.chinamobile.mcloud.community.manager.CloudSdkFamilyManager;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudmember.QueryCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.queryfamilycloud.QueryFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.wechatinvitation.WechatInvitationRsp;
import com.chinamobile.mcloud.sdk.family.cache.FamilyCloudCache;
import com.chinamobile.mcloud.sdk.family.view.ISwitchFamilyView;

/** The families to switch to, the current one's members, and an invitation to it. */
public class SwitchFamilyPresenter {
    private final Context context;
    private final ISwitchFamilyView view;

    public SwitchFamilyPresenter(Context context, ISwitchFamilyView view) {
        this.context = context;
        this.view = view;
    }

    public void requestFamilyList(PageInfo pageInfo) {
        CloudSdkFamilyManager.getInstance().getFamilyList(null, pageInfo, new CloudSdkFamilyManager.FamilyListCallback() {
            @Override
            public void onSuccess(QueryFamilyCloudRsp rsp) {
                FamilyCloudCache.setFamilyCloudList(rsp.familyCloudList);
                view.familyListSuccess(rsp);
            }

            @Override
            public void onFailed() {
                view.familyListFailed();
            }
        });
    }

    public void queryCloudMember(String cloudId, PageInfo pageInfo) {
        CloudSdkFamilyManager.getInstance().getFamilyMemberList(cloudId, pageInfo, new CloudSdkFamilyManager.MemberCallback() {
            @Override
            public void onSuccess(QueryCloudMemberRsp rsp) {
                view.queryMemberSuccess(rsp);
            }

            @Override
            public void onFailed() {
                view.queryMemberFailed();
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
