package com.chinamobile.mcloud.sdk.base.data.fmaliy;
import java.io.Serializable;


public class CloudMember implements java.io.Serializable {
    public CommonAccountInfo commonAccountInfo;
    public int relation;
    public String cloudNickName;
    public String nickname;
    public String hiddenOnTV;
    public boolean isSelected;
    public String userImageURL;
}
