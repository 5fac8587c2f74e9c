/*
 * Builds the XML body of a get-message-contacts request from public fields that the caller sets.
 * pack() first runs validate(), so a bad msisdn or a negative startNum throws McsException before
 * any text is built. Otherwise it writes every field in a fixed element order, logs the body and
 * returns it. toString() gives a one-line dump of the same fields for logs.
 */
package com.huawei.mcs.cloud.msg.contacts;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsPackable;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

public class GetMsgContactsReq extends McsPackable
{
    
    public String msisdn;
    
    public String catalogId;
    
    public int logType;
    
    public int operation;
    
    public int startNum;
    
    public int endNum;
    
    public int reFreshFlag;
    
    public String msgType;
    
    /**
     * Rejects a null or empty msisdn, an msisdn longer than 128 characters (129 fails, 128
     * passes), and a startNum below 0. No other field is checked, so endNum, logType and the rest
     * go out as set.
     */
    private void validate()
        throws McsException
    {
        if (StringUtils.isEmpty(msisdn) || msisdn.length() > 128)
        {
            throw new McsException(McsError.IllegalInputParam,
                "msisdn is null or empty or too long", 0);
        }
        
        if (startNum < 0)
        {
            throw new McsException(McsError.IllegalInputParam,
                "startNum is less than 0", 0);
        }
    }
    
    @Override
    public String pack()
        throws McsException
    {
        validate();
        
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<getMsgContacts>");
        sb.append("<MSISDN>").append(msisdn).append("</MSISDN>");
        // A null or empty catalogId still yields the element, as the self-closing <catalogID />,
        // so the element list keeps the same shape. msgType below follows the same rule.
        if (StringUtils.isEmpty(catalogId))
        {
            sb.append("<catalogID />");
        }
        else
        {
            sb.append("<catalogID>").append(catalogId).append("</catalogID>");
        }
        
        sb.append("<logType>").append(logType).append("</logType>");
        sb.append("<operation>").append(operation).append("</operation>");
        sb.append("<startNum>").append(startNum).append("</startNum>");
        sb.append("<endNum>").append(endNum).append("</endNum>");
        sb.append("<reFreshFlag>").append(reFreshFlag).append("</reFreshFlag>");
        if (StringUtils.isEmpty(msgType))
        {
            sb.append("<msgType />");
        }
        else
        {
            sb.append("<msgType>").append(msgType).append("</msgType>");
        }
        
        sb.append("</getMsgContacts>");
        LogUtil2.log("AddMultiMsgReq",
            "GetMsgContactsReq pack() requestBody: " + sb.toString());
        return sb.toString();
    }
    
    @Override
    public String toString()
    {
        return "GetMsgContactsReq [ msisdn=" + msisdn + ", catalogID="
            + catalogId + ", logType=" + logType + ", operation=" + operation
            + ", startNum=" + startNum + ", endNum=" + endNum
            + ", reFreshFlag=" + reFreshFlag + ", msgType=" + msgType + "]";
    }
    
}
