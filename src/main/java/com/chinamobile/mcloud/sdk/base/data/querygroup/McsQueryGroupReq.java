package com.chinamobile.mcloud.sdk.base.data.querygroup;
import com.chinamobile.mcloud.sdk.base.data.McsPageParameter;

import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;

public class McsQueryGroupReq implements java.io.Serializable {
    public McsPageParameter pageParameter;
    public McsAccountInfo accountInfo;
}
