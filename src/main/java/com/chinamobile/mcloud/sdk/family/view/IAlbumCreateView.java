package com.chinamobile.mcloud.sdk.family.view;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.createcloudphoto.CreateCloudPhotoRsp;

/** What the album create presenters report. */
public interface IAlbumCreateView {
    void createFamilyAlbumSuccess(CreateCloudPhotoRsp rsp);
    void createFamilyAlbumFailed(CreateCloudPhotoRsp rsp);
}
