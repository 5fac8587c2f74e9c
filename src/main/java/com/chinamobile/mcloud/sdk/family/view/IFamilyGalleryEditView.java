package com.chinamobile.mcloud.sdk.family.view;

/** What FamilyGalleryEditPresenter reports to the album edit screen. */
public interface IFamilyGalleryEditView {
    void showLoading(String message);
    void hideLoading();
    void deleteCloudPhotoFailed();
    void deleteCloudPhotoSuccess();
    void showNetError();
    void modifyCloudPhotoSuccess();
    void modifyCloudPhotoFailed(String respCode);
}
