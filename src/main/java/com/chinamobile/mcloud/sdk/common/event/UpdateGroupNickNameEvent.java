package com.chinamobile.mcloud.sdk.common.event;


public class UpdateGroupNickNameEvent {
    public String groupNickName;
}
