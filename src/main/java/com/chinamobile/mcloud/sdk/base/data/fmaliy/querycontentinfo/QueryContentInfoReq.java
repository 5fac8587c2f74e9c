package com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentinfo;


public class QueryContentInfoReq {
}
