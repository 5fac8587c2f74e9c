package com.chinamobile.mcloud.sdk.family.presenter;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;

public class FamilySettingPresenter {
    public void hideFamilyOnTv(String a0, Object a1) {}
    public void queryWeChatInvitation(String a0) {}
    public void queryMembers(String a0, PageInfo a1) {}
    public void quitFamily(String a0) {}
    public void deleteFamily(String a0) {}
}
