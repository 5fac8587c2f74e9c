package com.chinamobile.mcloud.sdk.base.data.qryOneDayChange;

import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;

public class McsQryOneDayChangeRsp implements java.io.Serializable {
    public QryResentChangeRspObject qryResentChangeRspObject;
    public int resultCode;
    public static class QryResentChangeRspObject {
        public List<McsContentItem> items;
    }
}
