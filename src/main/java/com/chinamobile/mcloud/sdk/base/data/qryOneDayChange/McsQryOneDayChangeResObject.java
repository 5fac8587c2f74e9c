package com.chinamobile.mcloud.sdk.base.data.qryOneDayChange;


public class McsQryOneDayChangeResObject implements java.io.Serializable {
    public java.util.List<com.chinamobile.mcloud.sdk.base.data.McsContentItem> items;
}
