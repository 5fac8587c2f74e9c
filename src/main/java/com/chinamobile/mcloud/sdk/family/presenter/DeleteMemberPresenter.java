package com.chinamobile.mcloud.sdk.family.presenter;

import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;

public class DeleteMemberPresenter {
    public void queryMembers(String a0, PageInfo a1) {}
    public void deleteMember(String a0, List<CommonAccountInfo> a1) {}
}
