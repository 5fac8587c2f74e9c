package com.chinamobile.mcloud.sdk.base.data;


public class TokenXmlBean {
    public String resultCode;
}
