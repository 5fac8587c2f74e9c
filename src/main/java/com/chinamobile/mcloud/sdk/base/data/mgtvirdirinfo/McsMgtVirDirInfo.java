package com.chinamobile.mcloud.sdk.base.data.mgtvirdirinfo;


public class McsMgtVirDirInfo implements java.io.Serializable {
    public McsMgtVirDirInfoReq mgtVirDirInfoReq;
}
