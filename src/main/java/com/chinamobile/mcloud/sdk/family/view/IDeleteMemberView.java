package com.chinamobile.mcloud.sdk.family.view;

import android.view.View;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.deletecloudmember.DeleteCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudmember.QueryCloudMemberRsp;

public interface IDeleteMemberView {
    int getLayoutId();
    void initData();
    void initView();
    void onClickNoDouble(View v);
    void queryMembersFailed();
    void queryMembersSuccess(QueryCloudMemberRsp resp);
    void deleteFailed();
    void deleteSuccess(DeleteCloudMemberRsp resp);
}
