package com.chinamobile.mcloud.sdk.family.presenter;

import android.content.Context;

import com.chinamobile.mcloud.community.manager.CloudSdkFamilyManager;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.deletefamilycloud.DeleteFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.hidefamilycloudontv.HideFamilyCloudOnTVRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudmember.QueryCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.quitfamilycloud.QuitFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.wechatinvitation.WechatInvitationRsp;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.view.IFamilySettingView;

import java.util.HashMap;
import java.util.Map;

/** A family's settings: its members, an invitation, hiding it on TV, quitting or deleting it. */
public class FamilySettingPresenter {
    private final Context context;
    private final IFamilySettingView view;

    public FamilySettingPresenter(Context context, IFamilySettingView view) {
        this.context = context;
        this.view = view;
    }

    private static Map<String, Object> family(String cloudId) {
        Map<String, Object> req = new HashMap<>();
        req.put("commonAccountInfo", FamilyCommonUtil.getCommonAccountInfo());
        req.put("cloudID", cloudId);
        return req;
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

    /** hidden: 1 hide the family on TV, 0 show it. */
    public void hideFamilyOnTv(String cloudId, int hidden) {
        Map<String, Object> req = family(cloudId);
        req.put("hiddenOnTV", hidden);
        FamilyCommonUtil.post("hideFamilyCloudOnTV", req, HideFamilyCloudOnTVRsp.class, rsp -> {
            if (rsp != null && rsp.isSuccess()) view.hideFamilyOnTvSuccess(rsp);
            else view.hideFamilyOnTvFailed();
        });
    }

    public void quitFamily(String cloudId) {
        FamilyCommonUtil.post("quitFamilyCloud", family(cloudId), QuitFamilyCloudRsp.class, rsp -> {
            if (rsp != null && rsp.isSuccess()) view.quitFamilySuccess(rsp);
            else view.quitFamilyFailed();
        });
    }

    public void deleteFamily(String cloudId) {
        FamilyCommonUtil.post("deleteFamilyCloud", family(cloudId), DeleteFamilyCloudRsp.class, rsp -> {
            if (rsp != null && rsp.isSuccess()) view.deleteFamilySuccess(rsp);
            else view.deleteFamilyFailed();
        });
    }
}
