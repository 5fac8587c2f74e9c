package com.chinamobile.mcloud.sdk.family.view;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.deletecloudmember.DeleteCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudmember.QueryCloudMemberRsp;

/** What DeleteMemberPresenter reports to the member removal screen. */
public interface IDeleteMemberView {
    void queryMembersFailed();
    void queryMembersSuccess(QueryCloudMemberRsp resp);
    void deleteFailed();
    void deleteSuccess(DeleteCloudMemberRsp resp);
}
