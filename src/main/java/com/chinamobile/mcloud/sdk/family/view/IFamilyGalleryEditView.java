package com.chinamobile.mcloud.sdk.family.view;

import android.view.View;

public interface IFamilyGalleryEditView {
    int getLayoutId();
    void initData();
    void initView();
    void onClickNoDouble(View v);
    void showLoading(String message);
    void hideLoading();
    void deleteCloudPhotoFailed();
    void deleteCloudPhotoSuccess();
    void showNetError();
    void modifyCloudPhotoSuccess();
    void modifyCloudPhotoFailed(String respCode);
    void onClick(View v);
    boolean onKeyDown(int keyCode, KeyEvent event);
    void onBackPressed();
}
