package com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentinfo;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;

import java.util.List;

/** An album's contents: the requested part of the list and how many it holds in all. */
public class QueryContentInfoRsp extends BaseRsp {
    public GetDiskResult getDiskResult;
    public GetDiskResult getGetDiskResult() { return getDiskResult; }

    public static class GetDiskResult {
        public int nodeCount;
        public List<ContentInfo> contentList;
        public int getNodeCount() { return nodeCount; }
        public List<ContentInfo> getContentList() { return contentList; }
    }
}
