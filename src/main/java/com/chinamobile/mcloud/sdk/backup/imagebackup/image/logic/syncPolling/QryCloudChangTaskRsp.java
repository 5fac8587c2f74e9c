/*
 * Reply of the top-level task query, holding the task information and the execution result.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.syncPolling;

import com.huawei.mcs.cloud.page.result.ResultInfo;

public class QryCloudChangTaskRsp {

	/**
	 * 	任务基础信息
	 * */
	public Task qryCloudChangTask;
	/**
	 * 	执行结果
	 * */
	public ResultInfo result;
}
