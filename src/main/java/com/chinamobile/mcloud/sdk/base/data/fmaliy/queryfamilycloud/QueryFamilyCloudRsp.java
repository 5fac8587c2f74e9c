package com.chinamobile.mcloud.sdk.base.data.fmaliy.queryfamilycloud;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;
import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.FamilyCloud;

public class QueryFamilyCloudRsp extends BaseRsp {
    public int totalCount;
    public List cloudMemberList;
    public List<FamilyCloud> familyCloudList;
}
