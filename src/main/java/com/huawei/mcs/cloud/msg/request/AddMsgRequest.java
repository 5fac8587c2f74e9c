/*
 * Sends one message by filling the request hooks of MsgTask: URL, body, headers and HTTP client.
 * isAttachmentSmall is the one test that picks the body form, the Content-Type and the charset of
 * the sent bytes, which keeps the three in step. A successful reply is parsed from XML into
 * addMsgRsp. A parse failure is stored in result rather than thrown, and the attachment is dropped
 * either way.
 */
package com.huawei.mcs.cloud.msg.request;

import android.os.Build;

import com.huawei.mcs.api.patch.HttpRequest;
import com.huawei.mcs.api.patch.HttpTaskClient;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.cloud.msg.MsgTask;
import com.huawei.mcs.cloud.msg.addmsg.AddMsgReq;
import com.huawei.mcs.cloud.msg.addmsg.AddMsgRes;
import com.huawei.mcs.common.SimpleXmlHelper;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

import java.nio.charset.StandardCharsets;

public class AddMsgRequest extends MsgTask {

    public AddMsgReq addMsgReq;

    public AddMsgRes addMsgRsp;

    public byte[] attachmentData = null;

    public AddMsgRequest(Object tag, McsCallback callback) {
        super(tag, callback);
    }

    @Override
    protected String getRequestUrl() throws McsException {
        return "richlifeApp/extIntf/IMessage";
    }

    @Override
    protected String getRequestBody() throws McsException {
        // Attachments under 100 KB are sent inline as a multipart body. A null or larger
        // attachment sends only the packed XML. setRequestHead picks the Content-Type, and
        // createHttpRequest the body's charset, by the same test, so they must change together.
        if ( isAttachmentSmall() )
        {
            String body = buildMultipartBody();
        	return body;
        }
        else
        {
            return addMsgReq.pack();
        }
    }

    // Builds a multipart/related body: the XML request followed by the raw attachment, one char a
    // byte, which createHttpRequest sends as ISO-8859-1
    private String buildMultipartBody() throws McsException
    {
        // Set before packing so the XML states that one content part follows; contents must
        // already hold at least one entry.
        addMsgReq.uniMsg.contents[0].contentCount = 1;

        String separator = "---------------------------7d9950509b4";
        StringBuffer sb = new StringBuffer();
        sb.append("\r\n").append("\r\n").append("--").append(separator).append("\r\n");
        sb.append("Content-Type: text/xml;charset=UTF-8").append("\r\n");
        sb.append("Content-Transfer-Encoding:8bit").append("\r\n\r\n");
        // The XML becomes UTF-8 bytes and each byte is kept as one char; for example an é becomes
        // the two chars for bytes C3 and A9, which the ISO-8859-1 encoding in createHttpRequest
        // writes back as the same two bytes.
        sb.append(new String(addMsgReq.pack().getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1)).append("\r\n");
        sb.append("--").append(separator).append("\r\n");
        sb.append("Content-Type: application/octet-stream").append("\r\n");
        sb.append("Content-Transfer-Encoding:8bit").append("\r\n\r\n");
        sb.append(new String(attachmentData, StandardCharsets.ISO_8859_1)).append("\r\n");
        sb.append("--").append(separator ).append("--");

        return sb.toString();
    }

    private boolean isAttachmentSmall()
    {
        // The limit is 102400 bytes; an attachment of exactly 102400 bytes counts as large.
        return ( attachmentData !=null && attachmentData.length < 100 * 1024 );
    }

    @Override
    protected HttpRequest createHttpRequest() throws McsException {
        HttpRequest request = super.createHttpRequest();
        if (isAttachmentSmall()) {
            // Replaces the body with the ISO-8859-1 bytes of the multipart string, so each char
            // goes out as the single byte it stands for.
            request.setBody(mRequestBody.getBytes(StandardCharsets.ISO_8859_1));
        }
        return request;
    }

    @Override
    protected void setRequestHead() throws McsException {
        super.setRequestHead();

        if ( isAttachmentSmall() )
        {
            // This boundary value must equal the separator that buildMultipartBody writes between
            // the parts.
            mRequestHeadMap.put("Content-Type", " multipart/related; boundary=\"---------------------------7d9950509b4\"");
        }
        else
        {
            mRequestHeadMap.put("Content-Type","text/xml; charset=UTF-8");
        }
        mRequestHeadMap.put("Accept","text/html,application/xhtml+xml,application/xml;");
        mRequestHeadMap.put("Accept-Charset","UTF-8");
        // Sends close when SDK_INT is 14 or higher, and keep-alive on 13 or lower or when
        // Build.VERSION.SDK is null.
        mRequestHeadMap.put("Connection", isSdkVersionAbove(13)?"close":"keep-alive");
        mRequestHeadMap.put("x-UserAgent",McsConfig.getString("hiCloud_X_UserAgent"));
        mRequestHeadMap.put("x-DeduplicateFlag", "1");
        // The channel header is added only when the AppChannel setting is non-empty.
        if(!StringUtils.isEmpty(McsConfig.getString("AppChannel"))){
            mRequestHeadMap.put("x-huawei-channelSrc", McsConfig.getString("AppChannel"));
        }
    }

    @Override
    protected HttpTaskClient getHttpClient() {
        boolean use_https = false;
        // HTTPS stays off unless the use_https_hicloud_msg setting exists; when it exists it must
        // be a Boolean for the cast to succeed.
        if (McsConfig.getObject("use_https_hicloud_msg") != null) {
            use_https = ((Boolean) McsConfig.getObject("use_https_hicloud_msg")).booleanValue();
        }
        if (use_https) {
            mHttpClient = new HttpTaskClient(McsConfig.getString("addr_rif_https"));
        } else {
            mHttpClient = new HttpTaskClient(McsConfig.getString("addr_rif"));
        }
        return mHttpClient;
    }

    @Override
    protected int onError() {
        return 0;
    }

    @Override
    protected int onSuccess() {
        try {
            LogUtil2.debug("AddMsg", "packedString==" + mcsResponse);
            SimpleXmlHelper helper = new SimpleXmlHelper();
            addMsgRsp = helper.fromXml(AddMsgRes.class, mcsResponse);
            LogUtil2.debug("AddMsg", "parse(), AddMsgRt = " + addMsgRsp);
        } catch (Exception e) {
            result.mcsError = McsError.IllegalOutputParam;
            result.mcsDesc = "parse xml error";
            LogUtil2.e("AddMsg", "parse(), exception = " + e);
        }
        // From here on isAttachmentSmall is false for this instance, so any body or header it
        // builds later is plain XML.
        attachmentData = null;
        return 0;
    }

    private boolean isSdkVersionAbove(int sdkVersion)
    {
        return Build.VERSION.SDK != null && Build.VERSION.SDK_INT > sdkVersion;
    }
}
