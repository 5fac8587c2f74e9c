package com.chinamobile.mcloud.sdk.base.data.fmaliy.queryfamilycloud;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;
import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.FamilyCloud;

public class QueryFamilyCloudRsp extends BaseRsp {
    public int totalCount;
    public List cloudMemberList;
    public List<FamilyCloud> familyCloudList;
    public Object getStringExtra(String a0) { return null; }
    public int getIntExtra(String a0, int a1) { return 0; }
}
