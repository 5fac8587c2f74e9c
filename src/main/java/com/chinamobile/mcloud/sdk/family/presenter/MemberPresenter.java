package com.chinamobile.mcloud.sdk.family.presenter;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;

public class MemberPresenter {
    public void queryWeChatInvitation(String a0) {}
    public void queryMembers(String a0, PageInfo a1) {}
}
