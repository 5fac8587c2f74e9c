package com.chinamobile.mcloud.community.data;


public class MainFunctionItemBean {
    public int functionId;
    public int type;
    public String name;
    public String imgUrl;
    public String linkUrl;
    public int resId;

    public MainFunctionItemBean() {
    }

    public MainFunctionItemBean(String name, int functionId, int resId) {
        this.name = name;
        this.functionId = functionId;
        this.resId = resId;
    }
}
