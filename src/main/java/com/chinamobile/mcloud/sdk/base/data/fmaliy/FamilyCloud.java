package com.chinamobile.mcloud.sdk.base.data.fmaliy;
import java.io.Serializable;


public class FamilyCloud implements Serializable {
    public CommonAccountInfo commonAccountInfo;
    public String cloudName;
    public String cloudID;
    public String cloudNickName;
}
