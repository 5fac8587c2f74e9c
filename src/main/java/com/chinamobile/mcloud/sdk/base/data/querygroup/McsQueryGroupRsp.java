package com.chinamobile.mcloud.sdk.base.data.querygroup;

import com.chinamobile.mcloud.sdk.base.data.McsNetRespone;
import java.util.List;

public class McsQueryGroupRsp extends McsNetRespone {
    public int totalAmount;
    public List<com.chinamobile.mcloud.sdk.base.data.McsShareGroup> groupList;
}
