package com.chinamobile.mcloud.sdk.family.model;


public class AlbumCoverModel {
    public void queryContentInfo(String a0, String a1, int a2, Callback a3) {}
    public void queryContentInfo(Object a0) {}
}
