package com.chinamobile.mcloud.sdk.family.presenter;

import android.content.Context;

import com.chinamobile.mcloud.community.manager.CloudSdkFamilyManager;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.createclouddoc.CreateCloudDocReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.createclouddoc.CreateCloudDocRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.queryavailablebenefit.QueryAvailableBenefitRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudmember.QueryCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.queryfamilycloud.QueryFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.wechatinvitation.WechatInvitationRsp;
import com.chinamobile.mcloud.sdk.family.cache.FamilyCloudCache;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.view.IMainView;

import java.util.HashMap;
import java.util.Map;

/**
 * Data of the family home screen: the account's family clouds, a cloud's members, its benefit,
 * an invitation and a new folder in the family files. Replies reach the view on a worker thread.
 */
public class FamilyMainPresenter {
    private final Context context;
    private final IMainView view;

    public FamilyMainPresenter(Context context, IMainView view) {
        this.context = context;
        this.view = view;
    }

    /** All family clouds of the account (cloudId null) or the one given. */
    public void queryFamilyCloud(String cloudId) {
        CloudSdkFamilyManager.getInstance().getFamilyList(cloudId, new PageInfo(99, 1), new CloudSdkFamilyManager.FamilyListCallback() {
            @Override
            public void onSuccess(QueryFamilyCloudRsp rsp) {
                if (cloudId == null) FamilyCloudCache.setFamilyCloudList(rsp.familyCloudList);
                view.queryFamilyCloudSuccess(rsp);
            }

            @Override
            public void onFailed() {
                view.queryFamilyCloudFail();
            }
        });
    }

    public void queryCloudMember(String cloudId, PageInfo pageInfo) {
        CloudSdkFamilyManager.getInstance().getFamilyMemberList(cloudId, pageInfo, new CloudSdkFamilyManager.MemberCallback() {
            @Override
            public void onSuccess(QueryCloudMemberRsp rsp) {
                view.queryCloudMemberSuccess(rsp);
            }

            @Override
            public void onFailed() {
                view.queryCloudMemberFail();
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

    public void queryBenefit(String cloudId) {
        Map<String, Object> req = new HashMap<>();
        req.put("commonAccountInfo", FamilyCommonUtil.getCommonAccountInfo());
        req.put("cloudID", cloudId);
        FamilyCommonUtil.post("queryAvailableBenefit", req, QueryAvailableBenefitRsp.class, rsp -> {
            if (rsp != null && rsp.isSuccess()) {
                view.queryBenefitSuccess(rsp);
            } else {
                view.queryBenefitFailed();
            }
        });
    }

    /** Makes a folder under the family files' root. */
    public void createCatalogExt(String cloudId, String folderName, String rootPath) {
        CreateCloudDocReq req = new CreateCloudDocReq();
        req.commonAccountInfo = FamilyCommonUtil.getCommonAccountInfo();
        req.cloudID = cloudId;
        req.path = rootPath;
        req.docLibName = folderName;
        FamilyCommonUtil.post("createCloudDocV2", req, CreateCloudDocRsp.class, rsp -> {
            if (rsp != null && rsp.isSuccess()) {
                CloudCatalogInfo info = rsp.cloudCatalogInfo;
                view.createCatalogExtSuccess(info);
            } else {
                view.createCatalogExtFail(rsp == null || rsp.result == null ? "" : rsp.result.resultCode);
            }
        });
    }
}
