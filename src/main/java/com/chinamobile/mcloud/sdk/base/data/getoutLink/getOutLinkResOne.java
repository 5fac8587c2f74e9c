package com.chinamobile.mcloud.sdk.base.data.getoutLink;


public class getOutLinkResOne {
    public String linkID;
    public String linkUrl;
    public String linkUrlMin;
    public String objID;
    public String passwd;
}
