package com.chinamobile.mcloud.sdk.base.data.fmaliy.pushmessage;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;

public class PushMessageRsp extends BaseRsp {
}
