package com.chinamobile.mcloud.sdk.common.event;


public class UpdateShareGroupEvent {
    public String groupName;
    public String groupId;
    public String headUrl;
    public String groupNickName;
}
