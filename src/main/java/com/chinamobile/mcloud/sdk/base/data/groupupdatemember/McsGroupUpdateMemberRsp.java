package com.chinamobile.mcloud.sdk.base.data.groupupdatemember;

import com.chinamobile.mcloud.sdk.base.data.McsNetRespone;

public class McsGroupUpdateMemberRsp extends McsNetRespone {
}
