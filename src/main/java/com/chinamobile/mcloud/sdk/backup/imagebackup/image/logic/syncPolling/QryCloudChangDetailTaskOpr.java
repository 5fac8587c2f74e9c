/*
 * Builds and sends the subtask detail query. query reads the account phone number and requests
 * page 1 of up to 50000 entries with isReturnTotal set to "1". It wraps these with the task and
 * subtask IDs in a request, creates a fresh task with this operation as its callback, and sends it
 * through doRequest.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.syncPolling;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.imagebackup.api.BaseFileOperation;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.ConfigUtil;
import com.huawei.mcs.cloud.page.PageRequest;

public class QryCloudChangDetailTaskOpr extends BaseFileOperation{


    /**
     * Replaced on every query call; calling doRequest before any query would dereference null.
     */
    private QryCloudChangDetailTask qryCloudChangDetailTask;

    public QryCloudChangDetailTaskOpr(Context context, BaseFileCallBack callBack) {
        super(context);
        this.callback = callBack;
    }

    @Override
    public void doRequest() {
        qryCloudChangDetailTask.send();
    }

    public void query(String taskID, String subTaskId) {
        //账号
        String account = ConfigUtil.getPhoneNumber();

        //构造browser的分页请求参数
        PageRequest pageParameter = new PageRequest();
        pageParameter.isReturnTotal = "1";
        pageParameter.pageNum = 1;
        // Only the first page is requested, so at most 50000 entries come back from one call.
        pageParameter.pageSize =  50000;

        //MCS的请求参数
        QryCloudChangDetailTaskReq qryCloudChangDetailTaskReq = new QryCloudChangDetailTaskReq();
        qryCloudChangDetailTaskReq.taskID = taskID;
        qryCloudChangDetailTaskReq.subTaskID = subTaskId;
        qryCloudChangDetailTaskReq.account = account;
        qryCloudChangDetailTaskReq.pageParameter = pageParameter;

        //MCS的请求task初始化
        qryCloudChangDetailTask = new QryCloudChangDetailTask("", this);
        qryCloudChangDetailTask.input = qryCloudChangDetailTaskReq;

        //发送请求
        doRequest();
    }
}
