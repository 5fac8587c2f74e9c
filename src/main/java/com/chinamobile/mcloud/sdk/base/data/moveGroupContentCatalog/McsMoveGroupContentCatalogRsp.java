package com.chinamobile.mcloud.sdk.base.data.moveGroupContentCatalog;

import com.chinamobile.mcloud.sdk.base.data.McsNetRespone;
import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.McsSGCatalogInfo;

public class McsMoveGroupContentCatalogRsp extends McsNetRespone {
    public GetGroupContentResult getGroupContentResult;
    public String catalogID;
    public static class GetGroupContentResult {
        public List<McsSGCatalogInfo> catalogList;
    }
}
