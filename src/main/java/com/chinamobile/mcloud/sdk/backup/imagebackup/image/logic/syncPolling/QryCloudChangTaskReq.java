/*
 * Request body for the top-level task query. pack validates the task ID and account before
 * serialising the object to JSON.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.syncPolling;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsPackable;
import com.huawei.mcs.common.GsonHelper;
import com.huawei.tep.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class QryCloudChangTaskReq extends McsPackable {

	public String taskID;      //一级任务ID

	public String account;     //msisdn  手机号

	public Map<String, String> extInfo;

	public QryCloudChangTaskReq() {
		// Starts as an empty map, so extInfo is non-null unless a caller replaces it.
		extInfo = new HashMap<String, String>();
	}

	private void checkInput() throws McsException {

		// Both values must be non-empty and at most 128 characters; for example, a 129-character
		// ID throws IllegalInputParam.
		if (StringUtils.isEmpty(taskID) || taskID.length() > 128)
			throw new McsException(McsError.IllegalInputParam, "tasksn is error", 0);

		if (StringUtils.isEmpty(account) || account.length() > 128)
			throw new McsException(McsError.IllegalInputParam, "account is error", 0);

	}

	@Override
	public String pack() throws McsException {
		// Validation comes first, so invalid input fails before any JSON is produced.
		checkInput();
		GsonHelper gsonHelper = new GsonHelper();
		return gsonHelper.toJson(this);
	}
}
