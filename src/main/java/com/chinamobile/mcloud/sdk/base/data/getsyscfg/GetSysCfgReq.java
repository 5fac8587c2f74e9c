package com.chinamobile.mcloud.sdk.base.data.getsyscfg;


public class GetSysCfgReq {
    public String cfgKey;
}
