package com.chinamobile.mcloud.sdk.base.data.fmaliy.modifycloudmember;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;

public class ModifyCloudMemberRsp extends BaseRsp {
}
