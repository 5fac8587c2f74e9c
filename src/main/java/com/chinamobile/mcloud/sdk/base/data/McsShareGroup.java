package com.chinamobile.mcloud.sdk.base.data;
import java.io.Serializable;


public class McsShareGroup implements java.io.Serializable {
    public UserLatestDynamicInfo userLatestDynamicInfo;
    public String groupName;
    public McsAccountInfo accountInfo;
    public int headType;
    public String headUrl;
    public String lastUpdateTime;
    public static class UserLatestDynamicInfo implements java.io.Serializable {
        public String createTime;
    }
}
