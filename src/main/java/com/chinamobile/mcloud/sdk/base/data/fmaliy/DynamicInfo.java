package com.chinamobile.mcloud.sdk.base.data.fmaliy;


public class DynamicInfo implements java.io.Serializable {
    public String cloudNickName;
    public String nickname;
    public String msgCotent;
}
