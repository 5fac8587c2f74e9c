/*
 * Builds the XML body of a fetch-one-message-by-ID request: pack() calls validate() and then
 * concatenates account and msgId into a getUniMsgByID element.
 */
package com.huawei.mcs.cloud.msg.unimsgbyid;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsPackable;
import com.huawei.tep.utils.StringUtils;

/** 根据ID获取短信 输入 **/
public class GetUniMsgByIDInput extends McsPackable
{
   
    public String account;
    
    public String  msgId;
    
    /**
     * Both fields are required: account must be non-empty and at most 128 characters, and msgId
     * non-empty and at most 32. A 33-character msgId therefore throws before packing.
     */
    private void validate() throws McsException
    {
        if ( StringUtils.isEmpty(account) || account.length() > 128)
        {
            throw new McsException(McsError.IllegalInputParam, "account is error", 0);
        }
        
        if ( StringUtils.isEmpty(msgId)  || msgId.length() > 32)
        {
            throw new McsException(McsError.IllegalInputParam, "msgID is error", 0);
        }
    }
    
    @Override
    public String pack()
        throws McsException
    {
        validate();
        // Neither value is wrapped or checked further; both are inserted as given.
        String data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                      + "<getUniMsgByID>"
                      + "<account>" + account + "</account>" 
                      + "<msgID>" + msgId + "</msgID>" 
                      + "</getUniMsgByID>";
        return data;
    }
    
    @Override
    public String toString()
    {
        return "GetUniMsgByIDInput [account=" + account + ", msgID="
            + msgId + "]";
    }
}
