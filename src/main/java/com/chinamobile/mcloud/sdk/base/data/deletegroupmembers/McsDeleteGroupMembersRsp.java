package com.chinamobile.mcloud.sdk.base.data.deletegroupmembers;

import com.chinamobile.mcloud.sdk.base.data.McsNetRespone;
import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.McsGroupMember;

public class McsDeleteGroupMembersRsp extends McsNetRespone {
    public String cfgValue;
    public List<McsGroupMember> memberList;
    public String totalMemberCount;
}
