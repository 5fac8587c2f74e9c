package com.chinamobile.mcloud.sdk.family.presenter;


public class SelectCurrentAlbumPresenter {
    public void queryCloudPhotoInfo(Object a0, int a1) {}
}
