package com.chinamobile.mcloud.sdk.base.data.createUserDynamicInfo;
import com.chinamobile.mcloud.sdk.base.data.McsUserDynamicInfo;


public class McsCreateUserDynamicInfoReq implements java.io.Serializable {
    public McsUserDynamicInfo userDynamicInfo;
}
