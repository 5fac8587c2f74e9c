/*
 * Streams a file from pcDownloadInput.url straight into pcDownloadInput.localFilePath through an
 * HttpDownloadRequest. createHttpRequest builds that transfer with an optional resume range,
 * network-type and source headers, a retry setting and a buffer size. parseHttpReqHead copies the
 * range held by the download request into pcDownloadOutput. pcDownloadInput must be set before
 * getRequestBody or createHttpRequest runs.
 */
package com.huawei.mcs.cloud.trans.request;

import com.huawei.mcs.api.patch.HttpRequest;
import com.huawei.mcs.api.patch.HttpTaskClient;
import com.huawei.mcs.api.patch.Task2;
import com.huawei.mcs.api.patch.http.HttpDownloadRequest;
import com.huawei.mcs.base.McsClientHolder;
import com.huawei.mcs.base.McsContextHolder;
import com.huawei.mcs.base.config.FileTypeUtil;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.base.request.McsRequest;
import com.huawei.mcs.cloud.trans.download2.DownloadRange;
import com.huawei.mcs.cloud.trans.download2.PcDownloadFileInput;
import com.huawei.mcs.cloud.trans.util.NetworkUtil2;
import com.huawei.mcs.common.CommonUtil;
import com.huawei.tep.utils.StringUtils;

/**
 * 下载文件内容
 */
public class PcDownloadFileRequest extends McsRequest {
	public PcDownloadFileInput pcDownloadInput;
	public DownloadRange pcDownloadOutput;

	public PcDownloadFileRequest(Object id, McsCallback callback) {
		super(id, callback);
	}

	@Override
	protected String getRequestUrl() throws McsException {
		// Returns the base class's mRequestURL field as it stands; the address actually fetched is
		// set from pcDownloadInput.url in createHttpRequest.
		return this.mRequestURL;
	}

	@Override
	protected String getRequestBody() throws McsException {
		if (pcDownloadInput == null) {
			throw new McsException(McsError.IllegalInputParam, "pcDownloadFileInput is null", 0);
		}

		return pcDownloadInput.pack();

	}

	@Override
	protected int onSuccess() {
		return 0;
	}

	@Override
	protected int onError() {
		return 0;
	}

	@Override
	protected HttpRequest createHttpRequest() {
		HttpDownloadRequest request = new HttpDownloadRequest();
		request.setUseCache(false);

		request.setUrl(CommonUtil.unescapeAmp(pcDownloadInput.url));
		request.setLocalFilePath(pcDownloadInput.localFilePath);
        
		// An empty or null range fetches the whole file; a range such as "1024-" is sent as the
		// Range header, and writing starts at localFileOffset in the local file.
		if (StringUtils.isEmpty(pcDownloadInput.range)) {
			request.setRangeEnabled(false);
		} else {
			request.addHeader("Range", pcDownloadInput.range);
			request.setLocalFileOffset(pcDownloadInput.localFileOffset);
			request.setRangeEnabled(true);
		}

		// 上报网络类型
		int netType = NetworkUtil2.checkNetStatus(McsContextHolder.getContext());
		// A result of 0 sends no x-NetType header; any other value is sent as its decimal text.
		if (netType != 0) {
			request.addHeader("x-NetType", String.valueOf(netType));
		}
		
		String appSource = McsConfig.getString("mcs_application_release");
		request.addHeader("x-MM-Source", StringUtils.isEmpty(appSource) ? "000" : appSource); //终端渠道来源，未配置时为 000
		
		//当文件类型为可以压缩的类型且开关打开的情况下，自动重试置为true
		boolean isCompressible = FileTypeUtil.isCompressible(pcDownloadInput.localFilePath);
		// An unset hiCloud_GZip_Download switch counts as on, so compressible files retry
		// automatically by default.
		boolean isPcDownloadGzipEnabled = McsConfig.getBooleanOr("hiCloud_GZip_Download", true);
		if (isCompressible && isPcDownloadGzipEnabled) {
			request.setAutoRetry(true);
		} else {
			request.setAutoRetry(false);
		}
		// Mcs_Request_SocketBuffer must hold decimal integer text, or Integer.valueOf throws
		// NumberFormatException.
		request.setBufferSize(Integer.valueOf(McsConfig.getString("Mcs_Request_SocketBuffer")).intValue());
		request.setRequestBody(pcDownloadInput);
		return request;
	}

	@Override
	protected int parseHttpReqHead(Task2 reqTask) {
		// Only an HttpDownloadRequest task sets pcDownloadOutput; any other task leaves it
		// unchanged, and the return value is 0 in every case.
		if (reqTask instanceof HttpDownloadRequest) {
			HttpDownloadRequest request = (HttpDownloadRequest) reqTask;
			pcDownloadOutput = new DownloadRange();
			pcDownloadOutput.value = request.getRange().toString();
		}
		return 0;
	}

	@Override
	protected HttpTaskClient getHttpClient() throws McsException {
		// Uses the shared default client and registers this request as its current task.
		mHttpClient = McsClientHolder.getDefaultClient();
		mHttpClient.setCurrentTask(this);

		if (null == mHttpClient) {
			throw new McsException(McsError.McsError, "httpClient is null", 0);
		}
		return mHttpClient;
	}

}
