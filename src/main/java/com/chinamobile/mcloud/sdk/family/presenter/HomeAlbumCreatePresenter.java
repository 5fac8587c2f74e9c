package com.chinamobile.mcloud.sdk.family.presenter;


public class HomeAlbumCreatePresenter {
    public void createFamilyAlbum(String a0, Object a1) {}
}
