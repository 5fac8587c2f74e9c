package com.chinamobile.mcloud.sdk.trans.adapter;


public class TransManagerAdapter {
    public void getFragment(int a0) {}
}
