package com.chinamobile.mcloud.sdk.base.data.fmaliy.quitfamilycloud;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;

public class QuitFamilyCloudRsp extends BaseRsp {
}
