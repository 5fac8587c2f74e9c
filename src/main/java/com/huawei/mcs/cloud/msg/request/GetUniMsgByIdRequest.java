/*
 * Fetches one message by id. The reply is either plain XML or a multipart body holding the XML and
 * the message content, and onSuccess tells the two apart by whether the text starts with the
 * separator.
 */
package com.huawei.mcs.cloud.msg.request;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.cloud.msg.MsgTask;
import com.huawei.mcs.cloud.msg.unimsgbyid.GetUniMsgByIDInput;
import com.huawei.mcs.cloud.msg.unimsgbyid.GetUniMsgByIDOutput;
import com.huawei.mcs.common.SimpleXmlHelper;
import com.huawei.tep.utils.LogUtil2;

public class GetUniMsgByIdRequest extends MsgTask {

    public GetUniMsgByIDInput uniMsgByIdReq;

    public GetUniMsgByIDOutput uniMsgByIdRsp;

    public GetUniMsgByIdRequest(Object tag, McsCallback callback) {
        super(tag, callback);
    }

    @Override
    protected String getRequestUrl() throws McsException {
        return "/richlifeApp/devapp/IMessage";
    }

    @Override
    protected String getRequestBody() throws McsException {
        if (uniMsgByIdReq == null) {
            throw new McsException(McsError.IllegalInputParam, "GetUniMsgByID is null", 0);
        }
        return uniMsgByIdReq.pack();
    }

    @Override
    protected int onError() {
        return 0;
    }

    @Override
    protected int onSuccess() {
        try {
            SimpleXmlHelper helper = new SimpleXmlHelper();
            String boundary = "-----------------------------7d9950509b4",
                    separator = "\r\n" + boundary + "\r\n";
            // Multipart response: XML part first, then the encoded message content
            if (mcsResponse.startsWith(separator)) {
                // Because the text starts with the separator, split yields an empty first entry,
                // so index 1 is the XML part and index 2 the content part.
                String[] contents = mcsResponse.split(separator);
                uniMsgByIdRsp = helper.fromXml(GetUniMsgByIDOutput.class, contents[1]);
                // The content part's headers end at the first blank line, so index 1 is the text
                // after it.
                String[] content = contents[2].split("\r\n\r\n");
                // The body stops before the closing boundary, the one followed by two dashes; if
                // that is absent, endIndex is -1, substring throws and the catch reports a parse
                // error.
                int endIndex = content[1].indexOf("\r\n" + boundary + "--");
                // Flag 2 is Base64.NO_WRAP; the decoded bytes are stored in data on the parsed
                // reply.
                uniMsgByIdRsp.data = android.util.Base64.decode(content[1].substring(0, endIndex), 2);
            } else {
                uniMsgByIdRsp = helper.fromXml(GetUniMsgByIDOutput.class, mcsResponse);
            }
        } catch (Exception e) {
            result.mcsError = McsError.IllegalOutputParam;
            result.mcsDesc = "parse xml error";
            LogUtil2.e("GetUniMsgByID", "parse(), exception = " + e);
        }
        return 0;
    }
}
