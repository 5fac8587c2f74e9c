package com.chinamobile.mcloud.sdk.base.data.mgtvirdirinfo;

import com.chinamobile.mcloud.sdk.base.data.McsCatalogIDList;
import com.chinamobile.mcloud.sdk.base.data.McsContentIDList;

public class McsMgtVirDirInfoReq implements java.io.Serializable {
    public McsContentIDList contentIDList;
    public McsCatalogIDList catalogIDList;
    public long opr;
    public String virCatalogID;
    public String account;
}
