package com.chinamobile.mcloud.sdk.base.data.updateGroupLatestReadStatus;

import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.McsPageParameter;

public class McsUpdateGroupLatestReadStatusReq implements java.io.Serializable {
    public int cloudType;
    public String groupId;
    public String groupName;
    public String catalogId;
    public String catalogName;
    public String fullCatalogIdPath;
    public String catalogPathList;
    public McsAccountInfo accountInfo;
    public String groupID;
    public McsPageParameter pageParameter;
    public McsAccountInfo operateAccount;
}
