package com.chinamobile.mcloud.sdk.base.data.modifyGroupCatalog;
import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;


public class McsModifyGroupCatalogReq implements java.io.Serializable {
    public McsAccountInfo accountInfo;
    public String groupID;
    public String path;
    public String modifyCatalogID;
    public String modifyCatalogName;
}
