package com.chinamobile.mcloud.sdk.base.data.fmaliy.getuserinfo;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.ServiceDiskInfo;

public class GetUserInfoRsp extends BaseRsp {
    public ServiceDiskInfo serviceDiskInfo;
}
