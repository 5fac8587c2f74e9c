/*
 * Packs msgContactsReq into the XML request body and parses the XML reply into msgContactsRsp,
 * reporting bad input and unreadable replies through McsException and result.
 */
package com.huawei.mcs.cloud.msg.request;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.cloud.msg.MsgTask;
import com.huawei.mcs.cloud.msg.contacts.GetMsgContactsReq;
import com.huawei.mcs.cloud.msg.contacts.GetMsgContactsResp;
import com.huawei.mcs.common.SimpleXmlHelper;
import com.huawei.tep.utils.LogUtil2;

public class GetMsgContactsRequest extends MsgTask {

	public GetMsgContactsReq msgContactsReq;

	public GetMsgContactsResp msgContactsRsp;

	public GetMsgContactsRequest(Object tag, McsCallback callback) {
		super(tag, callback);
	}

	@Override
	protected String getRequestUrl() throws McsException {
		return "/richlifeApp/devapp/IMessage";
	}

	@Override
	protected String getRequestBody() throws McsException {
		// A null request throws McsException with IllegalInputParam here instead of reaching pack.
		if (msgContactsReq == null) {
			throw new McsException(McsError.IllegalInputParam,
					"GetMsgContacts pack() getMsgContactsReq is null or error.", 0);
		}
		return msgContactsReq.pack();
	}

	@Override
	protected int onError() {
		return 0;
	}

	@Override
	protected int onSuccess() {
		try {
			SimpleXmlHelper helper = new SimpleXmlHelper();
			msgContactsRsp = helper.fromXml(GetMsgContactsResp.class, mcsResponse);
		} catch (Exception e) {
			result.mcsError = McsError.IllegalOutputParam;
			result.mcsDesc = "parse xml error";
			LogUtil2.e("GetMsgContacts", "parse(), exception = " + e);
		}
		return 0;
	}
}
