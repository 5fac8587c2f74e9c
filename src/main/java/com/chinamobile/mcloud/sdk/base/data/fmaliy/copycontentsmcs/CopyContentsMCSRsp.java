package com.chinamobile.mcloud.sdk.base.data.fmaliy.copycontentsmcs;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;

public class CopyContentsMCSRsp extends BaseRsp {
}
