package com.chinamobile.mcloud.sdk.base.data.moveContentCatalog;

import com.chinamobile.mcloud.sdk.base.data.McsCatalogIDList;
import com.chinamobile.mcloud.sdk.base.data.McsContentIDList;

public class McsMoveContentCatalogReq implements java.io.Serializable {
    public String msisdn;
    public McsCatalogIDList catalogInfoList;
    public McsContentIDList contentInfoList;
    public String newcatalogID;
    /** This request as the XML the service reads. */
    public String getBody() { return com.chinamobile.mcloud.sdk.base.util.XmlUtil.Object2XmlString(this); }
}
