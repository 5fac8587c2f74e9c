/*
 * Carries a message id and the time it was received, matching the msgid and receive_time columns
 * of the msgid table. It is Serializable, so it can be written with Java object serialization.
 */
package com.cmcc.aoe.db;

import android.provider.BaseColumns;

import java.io.Serializable;

public class MsgIdRecord implements BaseColumns, Serializable {
    private String msgId;
    private String receiveTime;

    public MsgIdRecord(String msgId, String receiveTime) {
        setMsgId(msgId);
        setReceiveTime(receiveTime);
    }

    public MsgIdRecord() {
    }

    public String getMsgId() {
        return this.msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getReceiveTime() {
        return this.receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    @Override
    public String toString() {
        return "AoeMSGId [msgId=" + this.msgId + ", receiveTime=" + this.receiveTime + "]";
    }
}
