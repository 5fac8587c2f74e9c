package com.chinamobile.mcloud.sdk.family.view;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudphoto.QueryCloudPhotoRsp;
import com.chinamobile.mcloud.sdk.family.bean.AlbumDetailItem;

import java.util.List;

/** What AlbumDetailPresenter reports to the album detail screen. */
public interface IAlbumDetailView {
    void showNetError();
    void showLoading(String msg);
    void hideLoading();
    void onLoadAlbumSuccess(List<AlbumDetailItem> albumDetailItems, int totalCount, int resultCount);
    void loadFail(String fail);
    void queryCloudPhotoSuccess(QueryCloudPhotoRsp rsp);
    void queryCloudPhotoFailed(String fail);
    void deleteContentsSuccess();
    void deleteContentsFailed();
}
