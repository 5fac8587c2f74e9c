package com.chinamobile.mcloud.sdk.base.data.uploadConsToGroCatalog;
import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;


public class McsUploadConsToGroCatalogReq implements java.io.Serializable {
    public McsAccountInfo accountInfo;
    public String groupID;
    public List<String> uploadCatalogList;
    public List<String> uploadContentList;
    public String destCatalogID;
}
