/*
 * Queries one top-level cloud change task by its ID. query builds a request from the current phone
 * number and the given ID, creates a new task with this operation as callback, and sends it.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.syncPolling;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.imagebackup.api.BaseFileOperation;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.ConfigUtil;

public class QryCloudChangTaskOpr extends BaseFileOperation{


    /**
     * A new instance is created on each query call, so doRequest works only after query.
     */
    private QryCloudChangTask qryCloudChangTask;

    public QryCloudChangTaskOpr(Context context, BaseFileCallBack callBack) {
        super(context);
        this.callback = callBack;
    }

    @Override
    public void doRequest() {
        qryCloudChangTask.send();
    }

    public void query(String taskSn) {
        //账号
        String account = ConfigUtil.getPhoneNumber();

        //MCS的请求参数
        QryCloudChangTaskReq qryCloudChangTaskReq = new QryCloudChangTaskReq();
        qryCloudChangTaskReq.account = account;
        // The caller's taskSn is sent as taskID.
        qryCloudChangTaskReq.taskID = taskSn;

        //MCS的请求task初始化
        qryCloudChangTask = new QryCloudChangTask("", this);
        qryCloudChangTask.input = qryCloudChangTaskReq;

        //发送请求
        doRequest();
    }
}
