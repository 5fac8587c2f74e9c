package com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudphoto;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;
import java.util.List;

public class QueryCloudPhotoRsp extends BaseRsp {
    public String totalCount;
    public List cloudPhotoList;
    public List getCloudPhotoList() { return cloudPhotoList; }
    public String getTotalCount() { return totalCount; }
}
