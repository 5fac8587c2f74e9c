package com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudphoto;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;
import java.util.List;

public class QueryCloudPhotoRsp extends BaseRsp {
    public Integer totalCount;
    public List<CloudPhoto> cloudPhotoList;
    public List<CloudPhoto> getCloudPhotoList() { return cloudPhotoList; }
    public Integer getTotalCount() { return totalCount; }
}
