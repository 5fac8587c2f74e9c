/*
 * Builds the XML body of a get-unified-messages query from public filter fields. pack() runs
 * validate() first, then concatenates every field into a getUniMsg element in fixed order under
 * short wire names, such as ctlg for catalogId and srt for startNum. The exception messages and
 * toString use those same short names. Optional strings that are null are sent as empty elements,
 * and the int fields are always written, as 0 when unset.
 */
package com.huawei.mcs.cloud.msg.unimsg;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsPackable;
import com.huawei.mcs.common.CommonUtil;
import com.huawei.tep.utils.StringUtils;

/** 获取短信 输入 **/
public class GetUniMsgInput extends McsPackable
{
    
    public String account;
    
    public String catalogId;
    
    /**
     * The int fields such as numFlag, msgType, dFlag and sortDirection are sent as set, with no
     * range check.
     */
    public int numFlag;
    
    public int msgType;
    
    public int startNum;
    
    /**
     * Held as a String, so it may be null, which packs as an empty lType element.
     */
    public String logType;
    
    public int dFlag;
    
    public int sortDirection;
    
    public int readFlag;
    
    public int beginNum;
    
    public int endNum;
    
    public String sender;
    
    public String receiver;
    
    public String beginTime;
    
    public String endTime;
    
    public int importance;
    
    public String content;
    
    public String channelList;
    
    public int threadFlag;
    
    public int state;
    
    /**
     * Only account is required: a null or empty account, or one over 128 characters, throws. The
     * optional strings may be null but have upper length limits: catalogId 32, sender 64,
     * beginTime and endTime 14, receiver and content 256, channelList 1024. A 15-character
     * beginTime, for instance, throws, while empty optional strings pass.
     */
    private void validate()
        throws McsException
    {
        if (StringUtils.isEmpty(account) || account.length() > 128)
        {
            throw new McsException(McsError.IllegalInputParam, "account is error", 0);
        }
        
        if (catalogId != null && catalogId.length() > 32)
        {
            throw new McsException(McsError.IllegalInputParam, "ctlg is error", 0);
        }
        
        if (sender != null && sender.length() > 64)
        {
            throw new McsException(McsError.IllegalInputParam, "snd is error", 0);
        }
        
        if (receiver != null && receiver.length() > 256)
        {
            throw new McsException(McsError.IllegalInputParam, "rcv is error", 0);
        }
        
        if (beginTime != null && beginTime.length() > 14)
        {
            throw new McsException(McsError.IllegalInputParam, "bTime is error", 0);
        }
        
        if (endTime != null && endTime.length() > 14)
        {
            throw new McsException(McsError.IllegalInputParam, "eTime is error", 0);
        }
        
        if (content != null && content.length() > 256)
        {
            throw new McsException(McsError.IllegalInputParam, "t is error", 0);
        }
        
        if (channelList != null && channelList.length() > 1024)
        {
            throw new McsException(McsError.IllegalInputParam, "channelList is error", 0);
        }
    }
    
    @Override
    public String pack()
        throws McsException
    {
        validate();
        // Each nullable string goes through a null-to-empty ternary so that a null field never
        // prints as the text null. Only receiver and content are passed through
        // CommonUtil.wrapCdata.
        String data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" 
                      + "<getUniMsg>" 
                      + "<account>" + account + "</account>" 
                      + "<ctlg>" + (catalogId == null ? "" : catalogId) + "</ctlg>" 
                      + "<numFlg>" + numFlag + "</numFlg>" 
                      + "<mType>" + msgType + "</mType>" 
                      + "<srt>" + startNum + "</srt>" 
                      + "<lType>" + (logType == null ? "" : logType) + "</lType>" 
                      + "<dFlg>" + dFlag + "</dFlg>" 
                      + "<srtDr>" + sortDirection + "</srtDr>" 
                      + "<rdFlg>" + readFlag + "</rdFlg>" 
                      + "<bNum>" + beginNum + "</bNum>" 
                      + "<eNum>" + endNum + "</eNum>" 
                      + "<snd>" + (sender == null ? "" : sender) + "</snd>" 
                      + "<rcv>" + CommonUtil.wrapCdata((receiver == null ? "" : receiver)) + "</rcv>"
                      + "<bTime>" + (beginTime == null ? "" : beginTime) + "</bTime>" 
                      + "<eTime>" + (endTime == null ? "" : endTime) + "</eTime>" 
                      + "<impt>" + importance + "</impt>" 
                      + "<t>" + CommonUtil.wrapCdata((content == null ? "" : content)) + "</t>" 
                      + "<channelList>" + (channelList == null ? "" : channelList) + "</channelList>" 
                      + "<threadFlag>" + threadFlag + "</threadFlag>"
                      + "<state>" + state + "</state>" 
                      + "</getUniMsg>";
        // Unlike the request builders above, this body is returned without being logged.
        return data;
    }
    
    /**
     * Labels fields with the wire names, such as ctlg for catalogId, and prints nulls as null
     * rather than as empty text.
     */
    @Override
    public String toString()
    {
        return "GetUniMsgInput [account=" + account + ", ctlg=" + catalogId
            + ", numFlg=" + numFlag + ", mType=" + msgType + ", srt="
            + startNum + ", lType=" + logType + ", dFlg=" + dFlag
            + ", srtDr=" + sortDirection + ", rdFlg=" + readFlag + ", bNum="
            + beginNum + ", eNum=" + endNum + ", snd=" + sender + ", rcv="
            + receiver + ", bTime=" + beginTime + ", eTime=" + endTime
            + ", impt=" + importance + ", t=" + content
            + ", channelList=" + channelList + ", threadFlag=" + threadFlag + ", state=" + state + "]";
    }
    
}
