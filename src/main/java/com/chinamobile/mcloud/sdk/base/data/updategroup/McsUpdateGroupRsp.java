package com.chinamobile.mcloud.sdk.base.data.updategroup;

import com.chinamobile.mcloud.sdk.base.data.McsNetRespone;

public class McsUpdateGroupRsp extends McsNetRespone {
}
