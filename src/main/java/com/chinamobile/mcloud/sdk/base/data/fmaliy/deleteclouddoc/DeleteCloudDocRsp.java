package com.chinamobile.mcloud.sdk.base.data.fmaliy.deleteclouddoc;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;

public class DeleteCloudDocRsp extends BaseRsp {
}
