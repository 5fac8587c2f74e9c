package com.chinamobile.mcloud.sdk.base.data.querySubscribeRelation;

import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.McsPageParameter;

public class McsQuerySubscribeRelationReq implements java.io.Serializable {
    public String userId;
    public int who;
    public String productOfferingID;
    public McsAccountInfo accountInfo;
    public McsPageParameter pageParameter;
    public String token;
    public String msisdn;
}
