package com.chinamobile.mcloud.sdk.backup.imagebackup.manager;

/** The outcome of a background step (the cloud file listing). */
public interface ICommonCallBack {

    void onSucess();

    void onError(String errorMsg);
}
