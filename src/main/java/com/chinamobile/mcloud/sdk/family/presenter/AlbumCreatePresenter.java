package com.chinamobile.mcloud.sdk.family.presenter;


public class AlbumCreatePresenter {
    public void createFamilyAlbum(String a0, String a1) {}
}
