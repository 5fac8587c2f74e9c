package com.huawei.mcs.cloud.file.cache.db.model;

public class ContentCacheModel {
}
