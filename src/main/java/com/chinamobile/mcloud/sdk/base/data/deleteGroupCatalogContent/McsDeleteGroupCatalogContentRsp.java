package com.chinamobile.mcloud.sdk.base.data.deleteGroupCatalogContent;

import com.chinamobile.mcloud.sdk.base.data.McsNetRespone;
import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.McsSGCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.McsSGContentInfo;

public class McsDeleteGroupCatalogContentRsp extends McsNetRespone {
    public GetGroupContentResult getGroupContentResult;
    public List memberList;
    public static class GetGroupContentResult {
        public List<McsSGCatalogInfo> catalogList;
        public List<McsSGContentInfo> contentList;
    }
}
