package com.chinamobile.mcloud.sdk.common.data;

import java.util.ArrayList;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;

public class UploadFileParam implements java.io.Serializable {
    public String groupId;
    public String catalogName;
    public String groupName;
    public int cloudType;
    public String fullCatalogIdPath;
    public ArrayList<McsCatalogInfo> catalogPathList;
    public String catalogId;
    public String cloudId;
    public String nickName;
    public String photoId;
}
