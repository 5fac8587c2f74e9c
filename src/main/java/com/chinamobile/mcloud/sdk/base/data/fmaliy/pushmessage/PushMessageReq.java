package com.chinamobile.mcloud.sdk.base.data.fmaliy.pushmessage;

import java.util.Map;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;

public class PushMessageReq {
    public Map conditions;
    public String messageType;
    public CommonAccountInfo commonAccountInfo;
    public String clientID;
    public void setClientID(String clientID) { this.clientID = clientID; }
    public void setCommonAccountInfo(CommonAccountInfo commonAccountInfo) { this.commonAccountInfo = commonAccountInfo; }
    public void setMessageType(String messageType) { this.messageType = messageType; }
    public void setConditions(Map conditions) { this.conditions = conditions; }
}
