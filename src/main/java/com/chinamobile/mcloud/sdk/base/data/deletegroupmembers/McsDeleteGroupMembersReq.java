package com.chinamobile.mcloud.sdk.base.data.deletegroupmembers;

import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.McsPageParameter;

public class McsDeleteGroupMembersReq implements java.io.Serializable {
    public McsAccountInfo optAccountInfo;
    public String groupID;
    public String cfgKey;
    public McsAccountInfo accountInfo;
    public McsPageParameter pageParameter;
    public List<McsAccountInfo> memberAccountList;
}
