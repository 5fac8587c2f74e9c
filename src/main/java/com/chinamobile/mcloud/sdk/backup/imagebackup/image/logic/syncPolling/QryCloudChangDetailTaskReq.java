/*
 * Request body for the subtask detail query; pack turns every public field, including the nested
 * page parameters, into JSON through GsonHelper.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.syncPolling;

import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsPackable;
import com.huawei.mcs.common.GsonHelper;
import com.huawei.mcs.cloud.page.PageRequest;

public class QryCloudChangDetailTaskReq extends McsPackable {

	public String taskID;      //一级任务ID

	public String subTaskID;   //二级任务ID

	public String account;     //msisdn  手机号

    public PageRequest pageParameter; //分页入参

	public QryCloudChangDetailTaskReq() {
	}

	@Override
	public String pack() throws McsException {
		// No checks run before serialising, so empty or null IDs are not rejected here.
		GsonHelper gsonHelper = new GsonHelper();
		String json = gsonHelper.toJson(this);
		return json;
	}
}
