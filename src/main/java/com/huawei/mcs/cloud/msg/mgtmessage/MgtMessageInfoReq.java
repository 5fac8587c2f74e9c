/*
 * Builds the XML body of a manage-message-info request that targets messages by exactly one
 * selector: a list of catalog IDs, a list of message IDs, or a contact. pack() calls validate()
 * before writing anything. It then emits both ID lists and the contact every time, giving absent
 * ones an empty form, and logs the full body before returning it. toString() prints the arrays
 * through Arrays.toString.
 */
package com.huawei.mcs.cloud.msg.mgtmessage;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsPackable;
import com.huawei.mcs.common.CommonUtil;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

import java.util.Arrays;

public class MgtMessageInfoReq extends McsPackable
{
 
    public String ownerMsisdn;
    
    public String catalogIds[];
    
    public String messageIds[];
    
    public int operate;
    
    public int logType;
    
    public int msgIdType;
    
    public String msgType;
    
    public String contact;
    
    public int reserved;
    
    /**
     * Also requires a non-empty ownerMsisdn of at most 128 characters.
     */
    private void validate() throws McsException
    {
        if(StringUtils.isEmpty(ownerMsisdn) || ownerMsisdn.length() > 128)
        {
            throw new McsException(McsError.IllegalInputParam, "msisdn is null or empty or too long", 0);
        }
        
        // exactly one of catalogIds, messageIds and contact must be given
        int count = 0;
        if(!CommonUtil.isEmpty(catalogIds))
        {
            count++;
        }
        if(!CommonUtil.isEmpty(messageIds))
        {
            count++;
        }
        if(!StringUtils.isEmpty(contact))
        {
            count++;
        }
        // For example, catalogIds {"c1"} with contact "x" gives a count of 2 and throws, and all
        // three empty gives 0 and throws too. Emptiness is whatever CommonUtil.isEmpty and
        // StringUtils.isEmpty report.
        if(1 != count)
        {
            throw new McsException(McsError.IllegalInputParam, "catalogID/messageID/contact not the only one exist.", 0);
        }
    }
    
    @Override
    public String pack() throws McsException
    {
        validate();
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<mgtMessageInfo>");
        sb.append("<ownerMSISDN>").append(ownerMsisdn).append("</ownerMSISDN>");
        
        // An empty list is still sent, as <catalogID length="0" />. Otherwise the length attribute
        // carries the array size and each entry becomes an ID child, so {"c1","c2"} gives
        // length="2" with two ID elements. messageIds below is written the same way.
        if(CommonUtil.isEmpty(catalogIds))
        {
            sb.append("<catalogID length=\"0\" />");
        }
        else
        {
            sb.append("<catalogID length=\"" + catalogIds.length + "\">");
            for(String item : catalogIds)
            {
                sb.append("<ID>").append(item).append("</ID>");
            }

            sb.append("</catalogID>");
        }
        
        if (CommonUtil.isEmpty(messageIds))
        {
            sb.append("<messageID length=\"0\" />");
        }
        else
        {
            sb.append("<messageID length=\"" + messageIds.length + "\">");
            for(String item : messageIds)
            {
                sb.append("<ID>").append(item).append("</ID>");
            }

            sb.append("</messageID>");
        }

        // operate, logType and msgIdType are ints written as numbers with no range check; if left
        // unset, they go out as 0.
        sb.append("<operate>").append(operate).append("</operate>");
        sb.append("<logType>").append(logType).append("</logType>");
        sb.append("<msgIdType>").append(msgIdType).append("</msgIdType>");
        
        if(StringUtils.isEmpty(msgType))
        {
            sb.append("<msgType />");
        }
        else
        {
            sb.append("<msgType>").append(msgType).append("</msgType>");
        }
        
        // contact, like msgType, becomes a self-closing element when it is null or empty.
        if(StringUtils.isEmpty(contact))
        {
            sb.append("<contact />");
        }
        else
        {
            sb.append("<contact>").append(contact).append("</contact>");
        }
        
        sb.append("</mgtMessageInfo>");
        LogUtil2.log("MgtMessageInfoReq", sb.toString());
        return sb.toString();
    }

    @Override
    public String toString()
    {
        return "MgtMessageInfoReq [ownerMSISDN=" + ownerMsisdn + ", catalogID="
                + Arrays.toString(catalogIds) + ", messageID="
                + Arrays.toString(messageIds) + ", operate=" + operate
                + ", logType=" + logType + ", msgIdType=" + msgIdType
                + ", msgType=" + msgType + ", contact=" + contact +"]";
    }
    
}
