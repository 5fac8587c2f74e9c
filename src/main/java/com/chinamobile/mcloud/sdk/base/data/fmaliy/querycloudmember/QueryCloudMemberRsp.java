package com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudmember;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;
import java.util.List;

public class QueryCloudMemberRsp extends BaseRsp {
    public String totalCount;
    public List<com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudMember> cloudMemberList;
}
