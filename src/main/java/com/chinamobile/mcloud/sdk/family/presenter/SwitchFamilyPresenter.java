package com.chinamobile.mcloud.sdk.family.presenter;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;

public class SwitchFamilyPresenter {
    public void requestFamilyList(Object a0) {}
    public void queryCloudMember(String a0, PageInfo a1) {}
    public void queryWeChatInvitation(String a0) {}
}
