/*
 * Posts a download request to the IUploadAndDownload endpoint and, on success, parses the XML
 * reply into downloadOutput. downloadInput must be set before the body is built. downloadOutput is
 * only meaningful after onSuccess has run without a parse error. The gzipEnabled flag passed to
 * the constructor is stored and checked in setRequestHead after the base headers are applied.
 */
package com.huawei.mcs.cloud.trans.request;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.common.SimpleXmlHelper;
import com.huawei.mcs.cloud.trans.TransRequest;
import com.huawei.mcs.cloud.trans.download.DownloadRequestInput;
import com.huawei.mcs.cloud.trans.download.DownloadRequestOutput;
import com.huawei.tep.utils.LogUtil2;

public class DownloadRequest extends TransRequest {
	public DownloadRequestInput downloadInput;
	public DownloadRequestOutput downloadOutput;
	private boolean gzipEnabled;

	public DownloadRequest(Object id, McsCallback callback, boolean gzipEnabled) {
		super(id, callback);
		this.gzipEnabled = gzipEnabled;
	}

	@Override
	protected String getRequestUrl() throws McsException {
		return "/richlifeApp/devapp/IUploadAndDownload";
	}

	@Override
	protected String getRequestBody() throws McsException {
		if (downloadInput == null) {
			throw new McsException(McsError.IllegalInputParam, "downloadRequestInput is null", 0);
		}
		StringBuffer bodyBuf = new StringBuffer();
		// The body is the XML declaration followed directly by the packed input, with nothing
		// between them.
		bodyBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		bodyBuf.append(downloadInput.pack());
		return bodyBuf.toString();
	}

	/**
	 * A parse failure is recorded only in result.mcsError and result.mcsDesc, and leaves
	 * downloadOutput null. The return value is 0 either way, so callers must check result.
	 */
	@Override
	protected int onSuccess() {
		int ret = 0;
		try {
			SimpleXmlHelper xs = new SimpleXmlHelper();
			// Each call builds a new SimpleXmlHelper and maps the whole response text in
			// mcsResponse onto DownloadRequestOutput.
			downloadOutput = xs.fromXml(DownloadRequestOutput.class, mcsResponse);
		} catch (Exception e) {
			result.mcsError = McsError.xmlParseError;
			result.mcsDesc = "parse xml error";
			LogUtil2.error("DownloadRequest", "parse(), exception = " + e);
		}
		return ret;
	}

	@Override
	protected int onError() {
		return 0;
	}

	@Override
	protected void setRequestHead() throws McsException {
		super.setRequestHead();
		if (this.gzipEnabled) {
		}
	}

}
