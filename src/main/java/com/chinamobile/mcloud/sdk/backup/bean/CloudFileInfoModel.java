package com.chinamobile.mcloud.sdk.backup.bean;

import java.io.Serializable;

/** A file or folder in the cloud. */
public class CloudFileInfoModel implements Serializable {

    private String fileID;
    private String name;
    private long size;
    private String parentCatalogID;
    private String idPath;
    private String thumbnailURL;
    private String uploadPath;
    private String localPath;
    private boolean recShare;
    private int contentType;
    private String digest;
    private long updateTime;
    private int fixedDir;
    private int state;
    public boolean isAllowCellular;

    public String getFileID() {
        return fileID;
    }

    public void setFileID(String fileID) {
        this.fileID = fileID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getParentCatalogID() {
        return parentCatalogID;
    }

    public void setParentCatalogID(String parentCatalogID) {
        this.parentCatalogID = parentCatalogID;
    }

    public String getIdPath() {
        return idPath;
    }

    public void setIdPath(String idPath) {
        this.idPath = idPath;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setRecShare(boolean recShare) {
        this.recShare = recShare;
    }

    public int getContentType() {
        return contentType;
    }

    public String getDigest() {
        return digest;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setFixedDir(int fixedDir) {
        this.fixedDir = fixedDir;
    }

    public void setState(int state) {
        this.state = state;
    }
}
