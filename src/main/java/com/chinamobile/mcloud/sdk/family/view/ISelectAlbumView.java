package com.chinamobile.mcloud.sdk.family.view;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudphoto.QueryCloudPhotoRsp;

public interface ISelectAlbumView {
    void showLoading();
    void hideLoading();
    void onQueryCloudPhotoInfoSuccess(QueryCloudPhotoRsp queryCloudPhotoRsp);
    void onQueryCouldPhotoInfoFail(String msg);
}
