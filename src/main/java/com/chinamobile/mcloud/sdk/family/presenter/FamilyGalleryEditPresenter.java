package com.chinamobile.mcloud.sdk.family.presenter;


public class FamilyGalleryEditPresenter {
    public void deleteCloudPhoto(Object a0, Object a1) {}
    public void modifyCloudPhoto(Object a0, Object a1, String a2) {}
}
