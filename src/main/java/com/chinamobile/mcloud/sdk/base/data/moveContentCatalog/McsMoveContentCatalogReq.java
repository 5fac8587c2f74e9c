package com.chinamobile.mcloud.sdk.base.data.moveContentCatalog;

import com.chinamobile.mcloud.sdk.base.data.McsCatalogIDList;
import com.chinamobile.mcloud.sdk.base.data.McsContentIDList;

public class McsMoveContentCatalogReq implements java.io.Serializable {
    public String body;
    public String msisdn;
    public McsCatalogIDList catalogInfoList;
    public McsContentIDList contentInfoList;
    public String newcatalogID;
    public String getBody() { return body; }
}
