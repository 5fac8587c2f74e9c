package com.chinamobile.mcloud.sdk.backup.bean;

import java.io.Serializable;

/** One transfer item: a local or cloud file being uploaded or downloaded. */
public class Base implements Serializable {

    private String id;
    private String name;
    private String localPath;
    private String parentCatalogId;
    private String idPath;
    private String prePath;
    private String downUrl;
    private String thumbnailPath;
    private String thumbnailUrl;
    private String digest;
    private long size;
    private int fileType;
    private long lastModifyTime;
    private String groupId;
    private String groupSharePath;
    private int compressQuality;
    private boolean allowCellular;
    private int from;
    private int state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getParentCatalogId() {
        return parentCatalogId;
    }

    public void setParentCatalogId(String parentCatalogId) {
        this.parentCatalogId = parentCatalogId;
    }

    public String getIdPath() {
        return idPath;
    }

    public void setIdPath(String idPath) {
        this.idPath = idPath;
    }

    public String getPrePath() {
        return prePath;
    }

    public void setPrePath(String prePath) {
        this.prePath = prePath;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupSharePath(String groupSharePath) {
        this.groupSharePath = groupSharePath;
    }

    public int getCompressQuality() {
        return compressQuality;
    }

    public void setCompressQuality(int compressQuality) {
        this.compressQuality = compressQuality;
    }

    public void setAllowCellular(boolean allowCellular) {
        this.allowCellular = allowCellular;
    }

    public int getFrom() {
        return from;
    }

    public void setState(int state) {
        this.state = state;
    }
}
