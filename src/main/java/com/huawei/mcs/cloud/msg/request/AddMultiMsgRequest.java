/*
 * Sends a batch of messages in one call: getRequestBody packs multiMsgReq, and onSuccess parses
 * the XML reply into multiMsgRsp.
 */
package com.huawei.mcs.cloud.msg.request;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.cloud.msg.MsgTask;
import com.huawei.mcs.cloud.msg.addmultimsg.AddMultiMsgReq;
import com.huawei.mcs.cloud.msg.addmultimsg.AddMultiMsgRes;
import com.huawei.mcs.common.SimpleXmlHelper;
import com.huawei.tep.utils.LogUtil2;

public class AddMultiMsgRequest extends MsgTask {

    public AddMultiMsgReq multiMsgReq;

    public AddMultiMsgRes multiMsgRsp;

    public AddMultiMsgRequest(Object tag, McsCallback callback) {
        super(tag, callback);
    }

    @Override
    protected String getRequestUrl() throws McsException {
        return "/richlifeApp/extIntf/IMessage";
    }

    @Override
    protected String getRequestBody() throws McsException {
        // multiMsgReq is packed without a null check, so it must be set before the task builds its
        // body.
        return multiMsgReq.pack();
    }

    @Override
    protected int onError() {
        return 0;
    }

    @Override
    protected int onSuccess() {
        try {
            SimpleXmlHelper helper = new SimpleXmlHelper();
            multiMsgRsp = helper.fromXml(AddMultiMsgRes.class, mcsResponse);
            LogUtil2.debug("AddMultiMsg", "parse(), addMultiMsgRes = " + multiMsgRsp);
        } catch (Exception e) {
            result.mcsError = McsError.IllegalOutputParam;
            result.mcsDesc = "parse xml error";
            LogUtil2.e("AddMultiMsg", "parse(), exception = " + e);
        }
        return 0;
    }
}
