package com.huawei.mcs.cloud.file.cache.db.model;

/** One cached cloud file: a row of FolderViewFileCacheDb. */
public class ContentCacheModel {
    public String contentId;
    public String parentCatalogId;
    public String contentName;
    public String contentSort;
    public long contentSize;
    public int contentType;
    public String thumbnailUrl;
    public String reserver1;
    public String updateTime;
    public String uploadTime;
    public String digest;
    public String fileEtag;
    public String fileVersion;
    public String remoteFullpath;
    public String bigThumbnailUrl;
}
