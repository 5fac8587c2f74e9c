package com.chinamobile.mcloud.sdk.family.view;

import android.view.View;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.queryfamilycloud.QueryFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudphoto.QueryCloudPhotoRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.copycontents.CopyContentsRsp;

public interface IAddToOtherAlbumView {
    void onItemClick(View v);
    void onRetryClick(int postion);
    void onAlbumClick(CloudPhoto cloudPhoto, AddToOtherAlbumInfoAdapter.AlbumViewHolder holder);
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
