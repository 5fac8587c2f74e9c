package com.chinamobile.mcloud.sdk.family.bean;


public class FamilyMainDataEvent {
    public int mEventMsg;
}
