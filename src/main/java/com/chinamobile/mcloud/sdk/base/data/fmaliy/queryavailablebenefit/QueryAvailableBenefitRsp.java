package com.chinamobile.mcloud.sdk.base.data.fmaliy.queryavailablebenefit;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;

public class QueryAvailableBenefitRsp extends BaseRsp {
}
