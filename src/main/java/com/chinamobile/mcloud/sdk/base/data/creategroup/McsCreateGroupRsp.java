package com.chinamobile.mcloud.sdk.base.data.creategroup;
import java.io.Serializable;

import com.chinamobile.mcloud.sdk.base.data.McsNetRespone;

public class McsCreateGroupRsp extends McsNetRespone {
    public GroupInfo groupInfo;
    public static class GroupInfo implements java.io.Serializable {
        public String groupID;
        public String headUrl;
        public String groupName;
        public String nickName;
    }
}
