package com.chinamobile.mcloud.sdk.family.presenter;

import java.util.ArrayList;

public class AlbumDetailPresenter {
    public void loadContentInfo(Object a0, int a1, int a2, int a3, boolean a4) {}
    public void queryCloudPhoto(String a0, int a1, boolean a2) {}
    public void deleteContentInfo(String a0, String a1, ArrayList<String> a2) {}
}
