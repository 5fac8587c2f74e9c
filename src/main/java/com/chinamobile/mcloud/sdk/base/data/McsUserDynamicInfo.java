package com.chinamobile.mcloud.sdk.base.data;

import java.util.List;

public class McsUserDynamicInfo implements java.io.Serializable {
    public McsAccountInfo accountInfo;
    public String groupID;
    public String dynamicType;
    public List<McsDynamicContentInfo> userDynamicContentInfoList;
}
