package com.chinamobile.mcloud.sdk.trans.upload.family.bean;


public class FaUploadBean {
    public String cloudName;
    public String targetName;
    public String catalogID;
    public String photoId;
    public int catalogType;
    public String categoryId;
    public String contentType;
    public String cloudID;
    public long fileTime;
    public String filePath;
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public void setFileTime(long fileTime) { this.fileTime = fileTime; }
    public void setCloudID(String cloudID) { this.cloudID = cloudID; }
    public void setContentType(String contentType) { this.contentType = contentType; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public void setCatalogType(int catalogType) { this.catalogType = catalogType; }
    public void setPhotoId(String photoId) { this.photoId = photoId; }
    public void setCatalogID(String catalogID) { this.catalogID = catalogID; }
    public void setTargetName(String targetName) { this.targetName = targetName; }
    public void setCloudName(String cloudName) { this.cloudName = cloudName; }
}
