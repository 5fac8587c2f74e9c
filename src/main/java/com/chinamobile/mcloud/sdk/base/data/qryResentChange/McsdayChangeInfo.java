package com.chinamobile.mcloud.sdk.base.data.qryResentChange;

import java.util.List;

public class McsdayChangeInfo implements java.io.Serializable {
    public String date;
    public List<McsTypeChangeInfo> typeInfos;
}
