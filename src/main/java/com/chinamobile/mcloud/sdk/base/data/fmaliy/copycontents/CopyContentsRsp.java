package com.chinamobile.mcloud.sdk.base.data.fmaliy.copycontents;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;
import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.IdRspInfo;

public class CopyContentsRsp extends BaseRsp {
    public List<CloudPhoto> cloudPhotoList;
    public List<IdRspInfo> contentList;
    public String familyCloudList;
    public List<IdRspInfo> getContentList() { return contentList; }
    public List<CloudPhoto> getCloudPhotoList() { return cloudPhotoList; }
}
