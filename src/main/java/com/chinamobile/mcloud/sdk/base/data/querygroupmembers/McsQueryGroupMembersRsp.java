package com.chinamobile.mcloud.sdk.base.data.querygroupmembers;
import java.util.List;

import com.chinamobile.mcloud.sdk.base.data.McsNetRespone;

public class McsQueryGroupMembersRsp extends McsNetRespone {
    public List<com.chinamobile.mcloud.sdk.base.data.McsGroupMember> memberList;
    public int totalMemberCount;
}
