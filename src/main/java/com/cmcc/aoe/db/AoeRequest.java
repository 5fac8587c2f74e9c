package com.cmcc.aoe.db;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A request of an app or of the client itself ("reg", "post", "uninstallApp", "log", "heart",
 * "dnsreg", "passkeyreg", ...) queued for the gateway. The timestamp is its deadline in epoch ms.
 */
public class AoeRequest {

    private static final AtomicLong ids = new AtomicLong();

    private final String id = String.valueOf(ids.incrementAndGet());
    private String appId;
    private String type;
    private String action;
    private String packageName;
    private byte[] content;
    private String sequence = "0";
    private String timestamp;

    public String getId() {
        return id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDestination(String appId) {
        setAppId(appId);
    }

    public String getKey() {
        return appId;
    }

    public String getType() {
        return type;
    }

    public String getTask() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCategory(String action) {
        setAction(action);
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPkgName(String packageName) {
        setPackageName(packageName);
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

    public void setData(byte[] content) {
        setContent(content);
    }

    public String getSeq() {
        return sequence;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getExpireTime() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTime(String timestamp) {
        setTimestamp(timestamp);
    }

    @Override
    public String toString() {
        return "AoeRequest{id=" + id + ", type=" + type + ", appId=" + appId + ", action=" + action
                + ", package=" + packageName + ", seq=" + sequence + "}";
    }
}
