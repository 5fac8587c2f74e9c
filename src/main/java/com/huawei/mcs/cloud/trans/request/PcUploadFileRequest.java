/*
 * Posts an upload-preparation request to the IUploadAndDownload endpoint and parses the XML reply
 * into pcUploadOutput. The body is the XML declaration followed by the packed
 * pcUploadRequestInput, which must be set first. The clientOprType passed to the constructor
 * decides whether setRequestHead adds an x-ClientOprType header before the base headers are set.
 */
package com.huawei.mcs.cloud.trans.request;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.cloud.trans.TransRequest;
import com.huawei.mcs.cloud.trans.node.TransNode.Type;
import com.huawei.mcs.cloud.trans.uploadrequest.PcUploadFileRequestInput;
import com.huawei.mcs.cloud.trans.uploadrequest.PcUploadFileRequestOutput;
import com.huawei.mcs.common.SimpleXmlHelper;
import com.huawei.tep.utils.LogUtil2;

/**
 * 返回上传文件所需的参数和url信息
 */
public class PcUploadFileRequest extends TransRequest {
	public PcUploadFileRequestInput pcUploadRequestInput;
	public PcUploadFileRequestOutput pcUploadOutput;
	private final String clientOprTypeHeader = "x-ClientOprType";

	/**
	 * Null means no x-ClientOprType header is sent.
	 */
	private Type clientOprType;

	public PcUploadFileRequest(Object id, McsCallback callback, Type clientOprType) {
		super(id, callback);
		this.clientOprType = clientOprType;
	}

	@Override
	protected String getRequestUrl() throws McsException {
		return "/richlifeApp/devapp/IUploadAndDownload";
	}

	@Override
	protected String getRequestBody() throws McsException {
		if (pcUploadRequestInput == null) {
			throw new McsException(McsError.IllegalInputParam, "pcUploadFileRequestInput is null", 0);
		}

		StringBuffer bodyBuf = new StringBuffer();
		bodyBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		bodyBuf.append(pcUploadRequestInput.pack());
		return bodyBuf.toString();
	}

	@Override
	protected int onSuccess() {
		int ret = 0;
		try {
			SimpleXmlHelper xs = new SimpleXmlHelper();
			pcUploadOutput = xs.fromXml(PcUploadFileRequestOutput.class, this.mcsResponse);
		} catch (Exception e) {
			// A parse failure is recorded only in result with IllegalOutputParam and leaves
			// pcUploadOutput null. The method still returns 0, so callers must check
			// result.mcsError.
			result.mcsError = McsError.IllegalOutputParam;
			result.mcsDesc = "parse xml error";
			LogUtil2.error("PcUploadFileRequest", "parse(), exception = " + e);
		}

		return ret;
	}

	@Override
	protected int onError() {
		return 0;
	}

	@Override
	protected void setRequestHead() throws McsException {
		// 设置一些请求数据
		if (clientOprType != null) {

			LogUtil2.info("PcUploadFileRequest", "clientOprType: " + clientOprType);

			// upload sends 11 and backup sends 12; any other type, such as shoot or
			// groupShareUpload, sends no header and is only logged.
			switch(clientOprType) {
			case upload:
				mRequestHeadMap.put(clientOprTypeHeader, "11");
				break;
			
			case backup:
				mRequestHeadMap.put(clientOprTypeHeader, "12");
				break;

			default:
				LogUtil2.debug("PcUploadFileRequest", "setRequestHead switch to default");
				break;
			}
		}

		super.setRequestHead();
	}

}
