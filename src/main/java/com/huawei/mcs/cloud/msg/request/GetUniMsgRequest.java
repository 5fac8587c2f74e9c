/*
 * Packs uniMsgReq into the XML request body and parses the XML reply into uniMsgRsp, reporting a
 * missing input through McsException and an unreadable reply through result.
 */
package com.huawei.mcs.cloud.msg.request;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.cloud.msg.MsgTask;
import com.huawei.mcs.cloud.msg.unimsg.GetUniMsgInput;
import com.huawei.mcs.cloud.msg.unimsg.GetUniMsgOutput;
import com.huawei.mcs.common.SimpleXmlHelper;
import com.huawei.tep.utils.LogUtil2;

public class GetUniMsgRequest extends MsgTask {

	public GetUniMsgInput uniMsgReq;

	public GetUniMsgOutput uniMsgRsp;

	public GetUniMsgRequest(Object tag, McsCallback callback) {
		super(tag, callback);
	}

	@Override
	protected String getRequestUrl() throws McsException {
		return "/richlifeApp/devapp/IMessage";
	}

	@Override
	protected String getRequestBody() throws McsException {
		// A null input throws McsException with IllegalInputParam instead of reaching pack.
		if (uniMsgReq == null) {
			throw new McsException(McsError.IllegalInputParam, "GetUniMsg is null", 0);
		}
		return uniMsgReq.pack();
	}

	@Override
	protected int onError() {
		return 0;
	}

	@Override
	protected int onSuccess() {
		try {
			SimpleXmlHelper helper = new SimpleXmlHelper();
			uniMsgRsp = helper.fromXml(GetUniMsgOutput.class, mcsResponse);
		} catch (Exception e) {
			result.mcsError = McsError.IllegalOutputParam;
			result.mcsDesc = "parse xml error";
			LogUtil2.e("GetUniMsg", "parse(), exception = " + e);
		}
		return 0;
	}
}
