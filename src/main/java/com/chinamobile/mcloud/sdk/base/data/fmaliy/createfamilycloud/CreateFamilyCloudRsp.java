package com.chinamobile.mcloud.sdk.base.data.fmaliy.createfamilycloud;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;

public class CreateFamilyCloudRsp extends BaseRsp {
    public String cloudID;
}
