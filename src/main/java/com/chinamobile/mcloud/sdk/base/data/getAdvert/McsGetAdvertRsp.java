package com.chinamobile.mcloud.sdk.base.data.getAdvert;
import okhttp3.ResponseBody;

import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsdayChangeInfo;

public class McsGetAdvertRsp implements java.io.Serializable {
    public int resultCode;
    public List<AdvertInfo> advertInfos;
    public QryResentChangeRspObject qryResentChangeRspObject;
    public String id;
    public McsCatalogInfo catalogInfo;
    public static class QryResentChangeRspObject {
        public List<McsdayChangeInfo> items;
    }
}
