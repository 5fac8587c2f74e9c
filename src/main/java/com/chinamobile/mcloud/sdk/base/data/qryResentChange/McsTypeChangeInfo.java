package com.chinamobile.mcloud.sdk.base.data.qryResentChange;

import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;

public class McsTypeChangeInfo implements java.io.Serializable {
    public List<McsContentItem> contentItems;
    public String catalogID;
    public String catalogName;
    public String date;
    public int type;
    public String sum;
}
