package com.chinamobile.mcloud.sdk.base.data;
import java.io.Serializable;


public class McsUserLatestDynamicInfo implements java.io.Serializable {
    public String linkType;
    public String title;
    public String content;
    public String imgUrl;
    public String linkUrl;
    public String contentAmount;
    public McsAccountInfo accountInfo;
    public String nickName;
    public String createTime;
    public static class AccountInfo implements java.io.Serializable {
        public String accountName;
    }
}
