package com.chinamobile.mcloud.sdk.base.data.register;


public class McsRegisterRsp implements java.io.Serializable {
}
