package com.chinamobile.mcloud.sdk.base.data.fmaliy.createcloudphoto;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;

public class CreateCloudPhotoRsp extends BaseRsp {
    public String photoID;
    public String getPhotoID() { return photoID; }
}
