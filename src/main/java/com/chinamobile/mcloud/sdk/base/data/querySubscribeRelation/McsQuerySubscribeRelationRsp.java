package com.chinamobile.mcloud.sdk.base.data.querySubscribeRelation;

import java.util.List;

public class McsQuerySubscribeRelationRsp implements java.io.Serializable {
    public QuerySubscribeRelationResp querySubscribeRelationResp;
    public int resultCode;
    public int totalAmount;
    public List groupList;
    public int totalCount;
    public List dynamicInfoList;
    public static class QuerySubscribeRelationResp {
        public List contractSubscriptions;
    }
}
