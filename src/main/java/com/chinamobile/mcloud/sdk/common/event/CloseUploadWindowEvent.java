package com.chinamobile.mcloud.sdk.common.event;


public class CloseUploadWindowEvent {
    public String groupNickName;
    public String groupName;
    public String headUrl;
    public int msgType;
    public String eventTag;
    public int importType;
}
