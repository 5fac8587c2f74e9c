package com.chinamobile.mcloud.sdk.base.data.fmaliy;

import java.util.List;

public class ContentInfo implements java.io.Serializable {
    public String phoneTag;
    public String contentID;
    public String bigthumbnailURL;
    public int contentType;
    public String contentName;
    public String presentURL;
    public String presentHURL;
    public String contentSuffix;
    public long contentSize;
    public String parentCatalogId;
    public String updateTime;
    public String createTime;
    public Exif exif;
    public String midthumbnailURL;
    public String extInfo;
    public String thumbnailURL;
    public String ETagOprType;
    public String modifier;
    public String groupDate;
    public boolean newGroupDate;
    public boolean isSelectAll;
    public List selectList;
    public List contents;
    public List selectNo;
    public String presentLURL;
    public String uploadTime;
    public String getContentID() { return contentID; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public String getUpdateTime() { return updateTime; }
    public void setPhoneTag(String phoneTag) { this.phoneTag = phoneTag; }
    public String getBigthumbnailURL() { return bigthumbnailURL; }
    public int getContentType() { return contentType; }
    public static class Exif implements java.io.Serializable {
        public String createTime;
    }
}
