package com.chinamobile.mcloud.sdk.base.data.getdisk;

import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudContent;

public class McsGetDiskRsp implements java.io.Serializable {
    public GetDiskResult getDiskResult;
    public List<CloudContent> contentList;
    public int resultCode;
    public static class GetDiskResult {
        public List<McsCatalogInfo> catalogList;
        public List<McsContentInfo> contentList;
    }
}
