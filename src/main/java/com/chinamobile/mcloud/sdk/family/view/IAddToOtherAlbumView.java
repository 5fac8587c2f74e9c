package com.chinamobile.mcloud.sdk.family.view;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.copycontents.CopyContentsRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudphoto.QueryCloudPhotoRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.queryfamilycloud.QueryFamilyCloudRsp;

/** What AddToOtherAlbumPresenter reports; position is the family cloud's row. */
public interface IAddToOtherAlbumView {
    void showLoading(String msg);
    void hideLoading();
    void showNetError();
    void queryFamilyCloudSuccess(QueryFamilyCloudRsp data);
    void queryFamilyCloudFail(String error);
    void queryCloudPhotoSuccess(QueryCloudPhotoRsp data, int position);
    void queryCloudPhotoFail(int position, String error);
    void copyContentsSuccess(CopyContentsRsp data);
    void copyContentsFail(String error);
}
