/*
 * Sends a delete-upload-task call to the IUploadAndDownload endpoint, with a body packed from
 * delUploadInput, which must be set before the body is built. Both result hooks return 0 and read
 * nothing from the response.
 */
package com.huawei.mcs.cloud.trans.request;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.cloud.trans.TransRequest;
import com.huawei.mcs.cloud.trans.upload.delete.DelUploadTaskInput;

/**
 * 删除一个上传任务
 */
public class DelUploadTaskRequest extends TransRequest {
	public DelUploadTaskInput delUploadInput;

	public DelUploadTaskRequest(Object id, McsCallback callback) {
		super(id, callback);
	}

	@Override
	protected String getRequestUrl() throws McsException {
		return "/richlifeApp/devapp/IUploadAndDownload";
	}

	@Override
	protected String getRequestBody() throws McsException {
		if (delUploadInput == null) {
			throw new McsException(McsError.IllegalInputParam, "delUploadtaskInput is null", 0);
		}
		// The packed input is sent as it is, without the XML declaration that DownloadRequest puts
		// in front.
		return delUploadInput.pack();
	}

	@Override
	protected int onSuccess() {
		return 0;
	}

	@Override
	protected int onError() {
		return 0;
	}

}
