package com.chinamobile.mcloud.sdk.family.view;

import java.util.List;
import android.view.View;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudphoto.QueryCloudPhotoRsp;
import com.chinamobile.mcloud.sdk.family.bean.AlbumDetailItem;

public interface IAlbumDetailView {
    void onUpRefresh();
    void onDownRefresh();
    void onClick(View view);
    void onDismiss();
    void onSelect(int count);
    void showNetError();
    void showLoading(String msg);
    void hideLoading();
    void onLoadAlbumSuccess(List<AlbumDetailItem> albumDetailItems, int totalCount, int resultCount);
    void loadFail(String fail);
    void queryCloudPhotoSuccess(QueryCloudPhotoRsp rsp);
    void queryCloudPhotoFailed(String fail);
    void deleteContentsSuccess();
    void deleteContentsFailed();
    boolean onKeyDown(int keyCode, KeyEvent event);
}
