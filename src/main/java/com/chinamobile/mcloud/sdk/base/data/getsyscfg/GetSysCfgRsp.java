package com.chinamobile.mcloud.sdk.base.data.getsyscfg;

import com.chinamobile.mcloud.sdk.base.data.McsNetRespone;
import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.McsGroupMember;

public class GetSysCfgRsp extends McsNetRespone {
    public List<McsGroupMember> memberList;
    public String cfgValue;
}
