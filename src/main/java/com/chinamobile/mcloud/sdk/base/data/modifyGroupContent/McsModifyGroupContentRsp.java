package com.chinamobile.mcloud.sdk.base.data.modifyGroupContent;

import com.chinamobile.mcloud.sdk.base.data.McsNetRespone;

public class McsModifyGroupContentRsp extends McsNetRespone {
}
