package com.chinamobile.mcloud.sdk.family.model;


public class AlbumTabModel {
    public void queryContentInfo(Object a0, Object a1, int a2, Object a3) {}
}
