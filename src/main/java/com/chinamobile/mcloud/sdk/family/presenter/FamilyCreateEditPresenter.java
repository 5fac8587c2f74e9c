package com.chinamobile.mcloud.sdk.family.presenter;

import android.content.Context;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.createfamilycloud.CreateFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.getuserinfo.GetUserInfoReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.getuserinfo.GetUserInfoRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.modifycloudmember.ModifyCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.modifyfamilycloud.ModifyFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.view.IFamilyCreateEditView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Creates a family, renames one, sets the user's nickname in one, and reads the family space. */
public class FamilyCreateEditPresenter {
    private final Context context;
    private final IFamilyCreateEditView view;

    public FamilyCreateEditPresenter(Context context, IFamilyCreateEditView view) {
        this.context = context;
        this.view = view;
    }

    private static Map<String, Object> request(String cloudId) {
        Map<String, Object> req = new HashMap<>();
        req.put("commonAccountInfo", FamilyCommonUtil.getCommonAccountInfo());
        if (cloudId != null) req.put("cloudID", cloudId);
        return req;
    }

    public void createFamily(String cloudName) {
        Map<String, Object> req = request(null);
        req.put("cloudName", cloudName);
        FamilyCommonUtil.post("createFamilyCloud", req, CreateFamilyCloudRsp.class, rsp -> {
            if (rsp != null && rsp.isSuccess()) view.createFamilySuccess(rsp);
            else view.createFamilyFailed(rsp == null ? new CreateFamilyCloudRsp() : rsp);
        });
    }

    public void modifyFamily(String cloudName, String cloudId) {
        Map<String, Object> req = request(cloudId);
        req.put("cloudName", cloudName);
        FamilyCommonUtil.post("modifyFamilyCloud", req, ModifyFamilyCloudRsp.class, rsp -> {
            if (rsp != null && rsp.isSuccess()) view.modifyFamilySuccess(rsp);
            else view.modifyFamilyFailed(rsp == null ? new ModifyFamilyCloudRsp() : rsp);
        });
    }

    public void modifyMember(String nickName, String cloudId) {
        Map<String, Object> req = request(cloudId);
        req.put("cloudNickName", nickName);
        FamilyCommonUtil.post("modifyCloudMember", req, ModifyCloudMemberRsp.class, rsp -> {
            if (rsp != null && rsp.isSuccess()) view.modifyMemberSuccess(rsp);
            else view.modifyMemberFailed(rsp == null ? new ModifyCloudMemberRsp() : rsp);
        });
    }

    public void queryFamilyDiskInfo() {
        GetUserInfoReq req = new GetUserInfoReq();
        req.commonAccountInfoList = Collections.singletonList(FamilyCommonUtil.getCommonAccountInfo());
        FamilyCommonUtil.post("getUserInfo", req, GetUserInfoRsp.class, rsp -> {
            if (rsp != null && rsp.isSuccess()) view.queryFamilyDiskInfoSuccess(rsp);
            else view.queryFamilyDiskInfoFailed(rsp == null ? new GetUserInfoRsp() : rsp);
        });
    }
}
