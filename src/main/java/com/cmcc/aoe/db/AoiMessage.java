package com.cmcc.aoe.db;

/**
 * A message kept for an app that could not take it yet (row of "aoi_msg").
 */
public class AoiMessage {

    private String appId;
    private String type;
    private byte[] content;
    private String msgId;
    private String taskId;
    private String msgSeq;
    private String pushType;
    private String pushProperty;
    private String status;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public byte[] getContent() {
        return content;
    }

    public byte[] getData() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getMsgSeq() {
        return msgSeq;
    }

    public void setMsgSeq(String msgSeq) {
        this.msgSeq = msgSeq;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public String getPushProperty() {
        return pushProperty;
    }

    public void setPushProperty(String pushProperty) {
        this.pushProperty = pushProperty;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
