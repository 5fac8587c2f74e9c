package com.chinamobile.mcloud.sdk.base.data;


public class McsPageInfo implements java.io.Serializable {
}
