package com.chinamobile.mcloud.sdk.backup.bean.sms;

import com.chinamobile.mcloud.sdk.backup.logic.ILogic;

/** The timeline logic that records a backup or restore event; the module registers none. */
public interface ITimeLineLogic extends ILogic {
    void newEvent(String id, String phone, int type, String title, String content, String extra, int count);
}
