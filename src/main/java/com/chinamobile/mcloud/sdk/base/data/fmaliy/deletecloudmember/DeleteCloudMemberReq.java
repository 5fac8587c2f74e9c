package com.chinamobile.mcloud.sdk.base.data.fmaliy.deletecloudmember;

import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;

public class DeleteCloudMemberReq {
    public String CloudID;
    public CommonAccountInfo commonAccountInfo;
    public PageInfo pageInfo;
    public String cloudID;
    public int filter;
    public List<CommonAccountInfo> memberAccountInfo;
}
