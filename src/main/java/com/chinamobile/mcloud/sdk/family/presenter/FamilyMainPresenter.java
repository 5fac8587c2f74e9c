package com.chinamobile.mcloud.sdk.family.presenter;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;

public class FamilyMainPresenter {
    public void queryWeChatInvitation(String a0) {}
    public void queryFamilyCloud(String a0) {}
    public void queryBenefit(Object a0) {}
    public void queryCloudMember(String a0, PageInfo a1) {}
    public void createCatalogExt(Object a0, String a1, String a2) {}
}
