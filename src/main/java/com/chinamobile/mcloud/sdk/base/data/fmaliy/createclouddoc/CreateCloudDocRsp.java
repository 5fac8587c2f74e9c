package com.chinamobile.mcloud.sdk.base.data.fmaliy.createclouddoc;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;

public class CreateCloudDocRsp extends BaseRsp {
}
