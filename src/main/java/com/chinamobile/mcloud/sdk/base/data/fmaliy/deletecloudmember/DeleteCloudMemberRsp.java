package com.chinamobile.mcloud.sdk.base.data.fmaliy.deletecloudmember;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;

public class DeleteCloudMemberRsp extends BaseRsp {
}
