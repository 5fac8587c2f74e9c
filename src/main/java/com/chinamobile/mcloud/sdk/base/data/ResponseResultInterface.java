package com.chinamobile.mcloud.sdk.base.data;


public interface ResponseResultInterface {
    void onError(String msg);
    void onSuccess();
}
