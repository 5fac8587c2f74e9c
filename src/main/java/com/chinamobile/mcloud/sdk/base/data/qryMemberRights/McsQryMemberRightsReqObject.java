package com.chinamobile.mcloud.sdk.base.data.qryMemberRights;
import com.chinamobile.mcloud.sdk.base.data.McsPageInfo;

import java.util.ArrayList;
import com.chinamobile.mcloud.sdk.base.data.McsPageInfo;

public class McsQryMemberRightsReqObject implements java.io.Serializable {
    public McsPageInfo pageInfo;
    public ArrayList<String> memberRightsList;
}
