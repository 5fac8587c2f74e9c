/*
 * Uploads the bytes of a local file to the URL in pcUploadInput through an HttpUploadRequest,
 * resuming from the start of a byte range when one is given. createHttpRequest reads its settings
 * from pcUploadInput and McsConfig. It adds content type, range, source, upload task id, content
 * size and network type headers. It turns on automatic retry only for compressible files when the
 * upload gzip switch is on. pcUploadInput must be set before getRequestBody or createHttpRequest
 * runs.
 */
package com.huawei.mcs.cloud.trans.request;

import com.huawei.mcs.api.patch.HttpRequest;
import com.huawei.mcs.api.patch.HttpTaskClient;
import com.huawei.mcs.api.patch.http.HttpUploadRequest;
import com.huawei.mcs.base.McsClientHolder;
import com.huawei.mcs.base.McsContextHolder;
import com.huawei.mcs.base.config.FileTypeUtil;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.base.request.McsRequest;
import com.huawei.mcs.cloud.trans.upload2.PcUploadFileInput;
import com.huawei.mcs.cloud.trans.util.NetworkUtil2;
import com.huawei.mcs.common.CommonUtil;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

/**
 * 上传文件内容
 */
public class PcUploadFile extends McsRequest {
	public PcUploadFileInput pcUploadInput;

	public PcUploadFile(Object id, McsCallback callback) {
		super(id, callback);
	}

	/**
	 * Stores the path in the base class's mLocalPath field.
	 */
	public void setLocalPath(String localPath) {
		this.mLocalPath = localPath;
	}

	@Override
	protected String getRequestUrl() throws McsException {
		// No endpoint path is used; the target address comes from pcUploadInput.url in
		// createHttpRequest.
		return "";
	}

	@Override
	protected String getRequestBody() throws McsException {
		if (pcUploadInput == null) {
			throw new McsException(McsError.IllegalInputParam, "pcUploadFileInput is null", 0);
		}
		return pcUploadInput.pack();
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
		LogUtil2.info("PcUploadFile", "createHttpRequest, pcUploadFileInput = " + this.pcUploadInput + "; hiCloud_GZip_Upload = "
				+ McsConfig.getObject("hiCloud_GZip_Upload"));

		HttpUploadRequest request = new HttpUploadRequest();
		request.setUrl(CommonUtil.unescapeAmp(pcUploadInput.url));
		request.setLocalFilePath(pcUploadInput.localFilePath);

		// 从Range中提取起始位置
		String range = pcUploadInput.range;
		// A null range leaves the start unset. For "1048576-2097151" the text before the first '-'
		// gives rangeStart 1048576, and that text must parse as a long.
		if (null != range) {
			long rangeStart = Long.valueOf(range.substring(0, range.indexOf("-")));
			request.setRangeStart(rangeStart);
		}

		request.addHeader("Content-Type", pcUploadInput.contentType);
		// 断点续传的Range
		request.addHeader("Range", pcUploadInput.range);
		// 终端渠道来源，未配置时为 000
		String appSource = McsConfig.getString("mcs_application_release");
		request.addHeader("x-MM-Source", StringUtils.isEmpty(appSource) ? "000" : appSource);
		// 上传任务 id
		request.addHeader("UploadtaskID", pcUploadInput.uploadTaskID);
		request.addHeader("contentSize", pcUploadInput.contentSize);

		// 上报网络类型
		int netType = NetworkUtil2.checkNetStatus(McsContextHolder.getContext());
		// Only a non-zero network type is reported.
		if (netType != 0) {
			request.addHeader("x-NetType", String.valueOf(netType));
		}

		// hiCloud_GZip_Upload is cast to Boolean and unboxed, so it must hold a Boolean; unlike
		// the download switch, it has no default.
		if (FileTypeUtil.isCompressible(pcUploadInput.localFilePath) && (Boolean) McsConfig.getObject("hiCloud_GZip_Upload")) {
			// 可压缩文件支持自动重试
			// 不可压缩文件或者开关关掉的情况下，不做自动重试
			request.setAutoRetry(true);
		} else {
			request.setAutoRetry(false);
		}
		// As for downloads, Mcs_Request_SocketBuffer must hold decimal integer text.
		request.setBufferSize(Integer.valueOf(McsConfig.getString("Mcs_Request_SocketBuffer")));
		request.setRequestBody(pcUploadInput);
		return request;
	}

	@Override
	protected HttpTaskClient getHttpClient() throws McsException {
		// Unlike PcDownloadFileRequest, this does not register the request as the client's current
		// task.
		mHttpClient = McsClientHolder.getDefaultClient();

		if (null == mHttpClient) {
			throw new McsException(McsError.McsError, "httpClient is null", 0);
		}
		return mHttpClient;
	}
}
