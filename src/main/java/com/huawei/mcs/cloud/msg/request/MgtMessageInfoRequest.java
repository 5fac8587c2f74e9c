/*
 * Sends the packed mgtMessageInfoReq to the message service; there is no response field, and
 * onSuccess returns 0 without reading the reply.
 */
package com.huawei.mcs.cloud.msg.request;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.cloud.msg.MsgTask;
import com.huawei.mcs.cloud.msg.mgtmessage.MgtMessageInfoReq;

public class MgtMessageInfoRequest extends MsgTask {

	public MgtMessageInfoReq mgtMessageInfoReq;

	public MgtMessageInfoRequest(Object tag, McsCallback callback) {
		super(tag, callback);
	}

	@Override
	protected String getRequestUrl() throws McsException {
		return "/richlifeApp/devapp/IMessage";
	}

	@Override
	protected String getRequestBody() throws McsException {
		// A null request throws McsException with IllegalInputParam instead of reaching pack.
		if (mgtMessageInfoReq == null) {
			throw new McsException(McsError.IllegalInputParam,
					"MgtMessageInfo pack() mgtMessageInfoReq is null or error.", 0);
		}
		return mgtMessageInfoReq.pack();
	}

	@Override
	protected int onError() {
		return 0;
	}

	@Override
	protected int onSuccess() {
		return 0;
	}
}
