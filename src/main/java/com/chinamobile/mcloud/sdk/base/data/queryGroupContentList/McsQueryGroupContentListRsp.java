package com.chinamobile.mcloud.sdk.base.data.queryGroupContentList;

import com.chinamobile.mcloud.sdk.base.data.McsNetRespone;
import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.McsSGCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.McsSGContentInfo;

public class McsQueryGroupContentListRsp extends McsNetRespone {
    public GetGroupContentResult getGroupContentResult;
    public String catalogID;
    public String catalogName;
    public static class GetGroupContentResult {
        public List<McsSGCatalogInfo> catalogList;
        public List<McsSGContentInfo> contentList;
    }
}
