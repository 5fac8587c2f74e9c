package com.chinamobile.mcloud.sdk.family.presenter;

import android.content.Context;

import com.chinamobile.mcloud.community.manager.CloudSdkFamilyManager;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.deletecloudmember.DeleteCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudmember.QueryCloudMemberRsp;
import com.chinamobile.mcloud.sdk.family.view.IDeleteMemberView;

import java.util.List;

/** Lists a family's members and removes the chosen ones. */
public class DeleteMemberPresenter {
    private final Context context;
    private final IDeleteMemberView view;

    public DeleteMemberPresenter(Context context, IDeleteMemberView view) {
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

    public void deleteMember(String cloudId, List<CommonAccountInfo> members) {
        CloudSdkFamilyManager.getInstance().deleteFamilyMember(cloudId, members, new CloudSdkFamilyManager.DeleteMemberCallback() {
            @Override
            public void onSuccess(DeleteCloudMemberRsp rsp) {
                view.deleteSuccess(rsp);
            }

            @Override
            public void onFailed() {
                view.deleteFailed();
            }
        });
    }
}
