package com.chinamobile.mcloud.sdk.base.data.fmaliy.hidefamilycloudontv;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;

public class HideFamilyCloudOnTVRsp extends BaseRsp {
}
