package com.chinamobile.mcloud.sdk.base.data.mgtvirdirinfo;

import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;

public class McsMgtVirDirInfoRsp implements java.io.Serializable {
    public int resultCode;
    public GetDiskResult getDiskResult;
    public static class GetDiskResult {
        public List<McsCatalogInfo> catalogList;
        public List<McsContentInfo> contentList;
    }
}
