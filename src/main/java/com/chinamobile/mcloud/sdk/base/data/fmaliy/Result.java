package com.chinamobile.mcloud.sdk.base.data.fmaliy;

/** The result part of a JSON reply. */
public class Result implements java.io.Serializable {
    public String resultCode;
    public String resultDesc;

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }
}
