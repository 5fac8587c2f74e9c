package com.chinamobile.mcloud.sdk.base.data.fmaliy;
import java.io.Serializable;


public class FamilyCloud {
    public CommonAccountInfo commonAccountInfo;
    public String cloudName;
    public String cloudID;
    public String cloudNickName;
    public static class CommonAccountInfo implements java.io.Serializable {
        public String account;
    }
}
