package com.chinamobile.mcloud.sdk.base.data.queryGroupLatestFlag;

import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;

public class McsQueryGroupLatestFlagReq implements java.io.Serializable {
    public McsAccountInfo operateAccount;
}
