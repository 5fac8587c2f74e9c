package com.chinamobile.mcloud.community.data;


public class MainFunctionItemBean {
    public String functionId;
    public int type;
    public String name;
    public String imgUrl;
    public String linkUrl;
    public String resId;
}
