package com.chinamobile.mcloud.sdk.base.data.fmaliy.modifyfamilycloud;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;

public class ModifyFamilyCloudRsp extends BaseRsp {
}
