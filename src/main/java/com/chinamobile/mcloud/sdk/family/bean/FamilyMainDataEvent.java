package com.chinamobile.mcloud.sdk.family.bean;


public class FamilyMainDataEvent {
    public int mEventMsg;

    /** 1 album renamed, 2 album deleted, 3 album created or changed. */
    public FamilyMainDataEvent(int eventMsg) {
        mEventMsg = eventMsg;
    }
}
