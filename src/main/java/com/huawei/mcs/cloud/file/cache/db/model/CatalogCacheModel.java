package com.huawei.mcs.cloud.file.cache.db.model;

/** One cached cloud folder: a row of FolderCacheTableDb. */
public class CatalogCacheModel {
    public String catalogId;
    public String parentCatalogId;
    public int sysFlag;
    public String catalogName;
    public String catalogSort;
    public int catalogType;
    public String updateTime;
    public String createTime;
    public int catalogLevel;
    public String dirEtag;
    public String syncToken;
    public String localUpdateTime;
    public String dirEtagOld;
    public String remoteFullpath;
}
