package com.chinamobile.mcloud.sdk.family.bean;


public class LocalMedia {
    public long duration;
    public String pictureType;
    public String path;
    public boolean addition;
    public boolean isAddition() { return addition; }
    public String getPath() { return path; }
    public void setAddition(boolean addition) { this.addition = addition; }
    public String getPictureType() { return pictureType; }
    public long getDuration() { return duration; }
}
