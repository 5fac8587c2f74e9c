package com.chinamobile.mcloud.sdk.trans;

import java.io.Serializable;

/** A transfer change sent to the screens: msgType 0 for uploads, 1 for downloads. */
public class UpdateNotifyEvent implements Serializable {
    public int msgType;
    public String eventTag;
    public String photoId;

    public UpdateNotifyEvent(int msgType) {
        this.msgType = msgType;
    }
}
