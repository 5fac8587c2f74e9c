package com.chinamobile.mcloud.sdk.family.view;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;

import java.util.List;

/** What AlbumTabPresenter reports to the album tab. */
public interface IAlbumTabView {
    void changeFamilyCloud(String familyCloudId);
    void hasAlbumsView(List<CloudPhoto> data);
    void familyEmptyView();
    void getAlbumFailure(String errorMessage);
    void noMoreAlbumList();
    void showNetErrorView();
    void showFamilyCloudNotFound();
}
