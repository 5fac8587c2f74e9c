package com.chinamobile.mcloud.sdk.family.presenter;


public class FamilyCreateEditPresenter {
    public void queryFamilyDiskInfo() {}
    public void createFamily(String a0) {}
    public void modifyFamily(String a0, String a1) {}
    public void modifyMember(String a0, String a1) {}
}
