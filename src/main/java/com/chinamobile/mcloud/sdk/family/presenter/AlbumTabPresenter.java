package com.chinamobile.mcloud.sdk.family.presenter;


public class AlbumTabPresenter {
    public void queryCloudPhoto(String a0, int a1) {}
}
