package com.chinamobile.mcloud.sdk.base.data.fmaliy.queryavailablebenefit;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;

public class QueryAvailableBenefitRsp extends BaseRsp {
    /** Members a family may hold and family clouds an account may create. */
    public int memberLimit;
    public int familyLimit;
}
