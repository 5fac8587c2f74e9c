/*
 * Posts a synchronize-upload-task request to the IUploadAndDownload endpoint, with the packed
 * syncUploadInput as the body; that input must be set first. On success it maps the XML reply onto
 * syncUploadOutput. onError returns 0 without reading the response.
 */
package com.huawei.mcs.cloud.trans.request;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.cloud.trans.TransRequest;
import com.huawei.mcs.cloud.trans.syncupload.SyncUploadTaskInfoInput;
import com.huawei.mcs.cloud.trans.syncupload.SyncUploadTaskInfoOutput;
import com.huawei.mcs.common.SimpleXmlHelper;
import com.huawei.tep.utils.LogUtil2;

/**
 * 同步上传任务信息
 */
public class SyncUploadTaskInfoRequest extends TransRequest {
	public SyncUploadTaskInfoInput syncUploadInput;
	public SyncUploadTaskInfoOutput syncUploadOutput;

	public SyncUploadTaskInfoRequest(Object id, McsCallback callback) {
		super(id, callback);
	}

	@Override
	protected String getRequestUrl() throws McsException {
		return "/richlifeApp/devapp/IUploadAndDownload";
	}

	@Override
	protected String getRequestBody() throws McsException {
		if (syncUploadInput == null) {
			throw new McsException(McsError.IllegalInputParam, "syncUploadTaskInfoInput is null", 0);
		}
		// The packed input is sent without an XML declaration in front, unlike DownloadRequest and
		// PcUploadFileRequest.
		return syncUploadInput.pack();
	}

	/**
	 * A parse failure is recorded only in result, with IllegalOutputParam, and leaves
	 * syncUploadOutput null. The return value is 0 either way, so callers must check result.mcsError.
	 */
	@Override
	protected int onSuccess() {
		int ret = 0;
		try {
			SimpleXmlHelper xs = new SimpleXmlHelper();
			// Each call uses a fresh SimpleXmlHelper on the full response text in mcsResponse.
			syncUploadOutput = xs.fromXml(SyncUploadTaskInfoOutput.class, this.mcsResponse);
			LogUtil2.debug("SyncUploadTaskInfo", "parse(), syncUploadTaskInfoOutput = " + syncUploadOutput);
		} catch (Exception e) {
			result.mcsError = McsError.IllegalOutputParam;
			result.mcsDesc = "Parsing xml to MoveContentCatalogRes failed";
			LogUtil2.error("SyncUploadTaskInfo", "parse(), exception = " + e);
		}

		return ret;
	}

	@Override
	protected int onError() {
		return 0;
	}

}
