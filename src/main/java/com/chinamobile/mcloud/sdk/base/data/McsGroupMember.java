package com.chinamobile.mcloud.sdk.base.data;
import java.io.Serializable;


public class McsGroupMember implements java.io.Serializable {
    public McsAccountInfo accountInfo;
    public int isAdmin;
    public HeadPortrait headPortrait;
    public String lastUpdateTime;
    public String nickName;
    public String inviteUserNickName;
    public String createTime;
    public static class AccountInfo implements java.io.Serializable {
        public String accountName;
    }
    public static class HeadPortrait implements java.io.Serializable {
        public String portraitUrl;
    }
}
