package com.chinamobile.mcloud.sdk.family.presenter;

import java.util.ArrayList;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;

public class AddToOtherAlbumPresenter {
    public void queryCloudPhoto(Object a0, int a1) {}
    public void copyContents(Object a0, Object a1, Object a2, Object a3, ArrayList<String> a4) {}
    public void queryFamilyCloud(PageInfo a0) {}
}
