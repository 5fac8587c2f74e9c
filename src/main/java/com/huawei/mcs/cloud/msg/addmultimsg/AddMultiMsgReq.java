/*
 * Builds the XML request body for adding a batch of messages. pack() first runs validateMessages,
 * which walks each UniMsg in messages and throws McsException on the first field over its length
 * cap. It then calls toXml, which writes the addMultiMsg envelope and hands each message to
 * messageToXml. There, string values go through escapeXml or CommonUtil.wrapCdata, and the
 * remaining fields are appended as they stand. The caller sets messages and userType before pack;
 * nothing is cached, so every pack rebuilds the whole string.
 */
package com.huawei.mcs.cloud.msg.addmultimsg;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsPackable;
import com.huawei.mcs.cloud.msg.model.MsgContent;
import com.huawei.mcs.cloud.msg.model.UniMsg;
import com.huawei.mcs.common.CommonUtil;
import com.huawei.tep.utils.LogUtil2;

public class AddMultiMsgReq extends McsPackable
{
    /**
     * Messages to send; null is accepted and packs as an empty msgList with length 0.
     */
    public UniMsg[] messages;
    /**
     * Written verbatim as the usrType element after the message list.
     */
    public int userType;
    
    /**
     * Checks the messages in array order and stops at the first failure, so later messages are not
     * examined; a null array passes with no checks.
     */
    private void validateMessages() throws McsException
    {
        if (null == messages)
        {
            return;
        }
        
        for (UniMsg uniMsg : messages)
        {
            validateMessage(uniMsg);
        }
    }
    
    /**
     * Enforces upper length limits only: each string field may be null or empty, and a value
     * exactly at its limit passes because every test is strictly greater-than. Limits range from 7
     * chars for mediaType to 4000 for title and text. Lengths are UTF-16 chars from
     * String.length(), not encoded bytes, so a 32-char msgId of multibyte text still passes. The
     * third McsException argument is 0 in every case here.
     */
    private void validateMessage(UniMsg message) throws McsException
    {
        if (null != message.msgId)
        {
            if (message.msgId.length() > 32)
            {
                throw new McsException(McsError.IllegalInputParam, "MsgID is error", 0);
            }
        }
        
        if (null != message.originId)
        {
            if (message.originId.length() > 128)
            {
                throw new McsException(McsError.IllegalInputParam, "oID is error", 0);
            }
        }
        
        if (null != message.user)
        {
            if (message.user.length() > 128)
            {
                throw new McsException(McsError.IllegalInputParam, "user is error", 0);
            }
        }
        
        if (null != message.receiver)
        {
            if (message.receiver.length() > 1024)
            {
                throw new McsException(McsError.IllegalInputParam, "Rcv is error", 0);
            }
        }
        
        if (null != message.sender)
        {
            if (message.sender.length() > 128)
            {
                throw new McsException(McsError.IllegalInputParam, "sed is error", 0);
            }
        }
        
        if (null != message.title)
        {
            if (message.title.length() > 4000)
            {
                // Unlike the other checks, this message carries the real length and the full
                // title, e.g. a 4001-char title reports size:4001 followed by the text itself.
                throw new McsException(McsError.IllegalInputParam, "ttl is error, size:" + message.title.length() + ", ttl:" + message.title, 0);
            }
        }
        
        if (null != message.time)
        {
            if (message.time.length() > 14)
            {
                throw new McsException(McsError.IllegalInputParam, "t is error", 0);
            }  
        }

        if (null != message.cc)
        {
            if (message.cc.length() > 1024)
            {
                throw new McsException(McsError.IllegalInputParam, "cc is error", 0);
            }
        }

        if (null != message.bcc)
        {
            if (message.bcc.length() > 1024)
            {
                throw new McsException(McsError.IllegalInputParam, "bcc is error", 0);
            }
        }
        
        if (null != message.category)
        {
            if (message.category.length() > 32)
            {
                throw new McsException(McsError.IllegalInputParam, "ctlg is error", 0);
            }
        }
        
        if (null != message.text)
        {
            if (message.text.length() > 4000)
            {
                throw new McsException(McsError.IllegalInputParam, "txt is error", 0);
            }
        }
        
        if (null != message.messageClass)
        {
            if (message.messageClass.length() > 32)
            {
                throw new McsException(McsError.IllegalInputParam, "MCls is error", 0);
            }
        }
        
        if (null != message.mediaType)
        {
            if (message.mediaType.length() > 7)
            {
                throw new McsException(McsError.IllegalInputParam, "MdType is error", 0);
            }
        }

        if (null != message.partnerId)
        {
            if (message.partnerId.length() > 40)
            {
                throw new McsException(McsError.IllegalInputParam, "pID is error", 0);
            }
        }
        
        if (null != message.comment)
        {
            if (message.comment.length() > 210)
            {
                throw new McsException(McsError.IllegalInputParam, "Cmnt is error", 0);
            }
        } 	
    	
        if (null != message.attachInfo)
    	{
        	if(message.attachInfo.length() > 1024)
        	{
        		throw new McsException(McsError.IllegalInputParam, "AttachInfo is error", 0);
        	}
    	}
        
        if (null != message.contents)
        {
        	// This limit counts array entries, not characters: up to 30 MsgContent items pass, and
        	// their own fields are not length-checked here.
        	if (message.contents.length > 30) 
        	{
        		throw new McsException(McsError.IllegalInputParam, "CtnLst is error", 0);
        	}
        }

        if (null != message.channel)
        {
        	if (message.channel.length() > 10)
        	{
        		throw new McsException(McsError.IllegalInputParam, "Channel is error", 0);
        	}
        }
  
        if (null != message.extInfo)
        {
        	if (message.extInfo.length() > 1024)
        	{
        		throw new McsException(McsError.IllegalInputParam, "ExtInfo is error", 0);
        	}
        }
        
    }
    
    /**
     * Writes the XML declaration, then the addMultiMsg root holding msgList and usrType in that
     * order. With two messages the output has msgList length="2" followed by two uniMsg blocks; a
     * null array gives length 0 and an empty list.
     */
    private String toXml()
    {
        StringBuffer stringBuffer = new StringBuffer();
        
        // The declaration states UTF-8, but the returned String carries no encoding, so whoever
        // sends it must encode it as UTF-8 to match.
        stringBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        stringBuffer.append("<addMultiMsg>");
        
        // The length attribute comes from the array itself, so it always equals the number of
        // uniMsg blocks written.
        if (null != messages)
        {
            stringBuffer.append("<msgList length=\"" + messages.length + "\">");
            
            for (UniMsg uniMsg : messages)
            {
                stringBuffer.append(messageToXml(uniMsg));
            }
        }
        else
        {
            stringBuffer.append("<msgList length=\"" + 0 + "\">");
        }
        
        // Shared close for both branches above, so each branch only opens the tag.
        stringBuffer.append("</msgList>");
        
        stringBuffer.append("<usrType>");
        stringBuffer.append(userType);
        stringBuffer.append("</usrType>");
        
        stringBuffer.append("</addMultiMsg>");
        
        // Logs the whole packed document at debug level before returning it.
        LogUtil2.debug("AddMultiMsgReq", "input.pack, packedData = " + stringBuffer.toString());
        return stringBuffer.toString();
    }
    
    
    /**
     * Serialises one message as a uniMsg element whose children always appear in this fixed order,
     * even when empty. A null string field becomes an empty element such as msgID with no text,
     * rather than being left out. Fields written without a null check are appended through
     * StringBuffer.append as they stand, with no escaping.
     */
    private String messageToXml(UniMsg message)
    {
        StringBuffer stringBuffer = new StringBuffer();
        
        stringBuffer.append("<uniMsg>");
        
        stringBuffer.append("<msgID>");
        // Each string is escaped only when non-null; the ternary keeps null away from escapeXml,
        // whose loop needs a real string.
        stringBuffer.append(message.msgId == null ? "" : escapeXml(message.msgId));
        stringBuffer.append("</msgID>");

        
        stringBuffer.append("<oID>");
        stringBuffer.append(message.originId == null ? "" : escapeXml(message.originId));
        stringBuffer.append("</oID>");

        
        stringBuffer.append("<usr>");
        stringBuffer.append(message.user == null ? "" : escapeXml(message.user));
        stringBuffer.append("</usr>");

        stringBuffer.append("<rcv>");
        // Receiver, sender, title and text go through CommonUtil.wrapCdata instead of escapeXml;
        // every other string field in this method uses escapeXml.
        stringBuffer.append(message.receiver == null ? "" : CommonUtil.wrapCdata(message.receiver));
        stringBuffer.append("</rcv>");

        
        stringBuffer.append("<snd>");
        stringBuffer.append(message.sender == null ? "" : CommonUtil.wrapCdata(message.sender));
        stringBuffer.append("</snd>");

    
        stringBuffer.append("<ttl>");
        stringBuffer.append(message.title == null ? "" : CommonUtil.wrapCdata(message.title));
        stringBuffer.append("</ttl>");


        stringBuffer.append("<ttlType>");
        stringBuffer.append(message.titleType);
        stringBuffer.append("</ttlType>");


        stringBuffer.append("<mType>");
        stringBuffer.append(message.messageType);
        stringBuffer.append("</mType>");


        stringBuffer.append("<drct>");
        stringBuffer.append(message.direction);
        stringBuffer.append("</drct>");

        
        stringBuffer.append("<lType>");
        stringBuffer.append(message.listType);
        stringBuffer.append("</lType>");

        stringBuffer.append("<t>");
        stringBuffer.append(message.time == null ? "" : escapeXml(message.time));
        stringBuffer.append("</t>");


        stringBuffer.append("<sz>");
        stringBuffer.append(message.size);
        stringBuffer.append("</sz>");


        stringBuffer.append("<osz>");
        stringBuffer.append(message.originalSize);
        stringBuffer.append("</osz>");


        stringBuffer.append("<flt>");
        stringBuffer.append(message.filter);
        stringBuffer.append("</flt>");


        stringBuffer.append("<cc>");
        stringBuffer.append(message.cc == null ? "" : escapeXml(message.cc));
        stringBuffer.append("</cc>");


        stringBuffer.append("<bcc>");
        stringBuffer.append(message.bcc == null ? "" : escapeXml(message.bcc));
        stringBuffer.append("</bcc>");


        stringBuffer.append("<ctlg>");
        stringBuffer.append(message.category == null ? "" : escapeXml(message.category));
        stringBuffer.append("</ctlg>");


        stringBuffer.append("<txt>");
        stringBuffer.append(message.text == null ? "" : CommonUtil.wrapCdata(message.text));
        stringBuffer.append("</txt>");


        stringBuffer.append("<txtType>");
        stringBuffer.append(message.textType);
        stringBuffer.append("</txtType>");


        stringBuffer.append("<mCls>");
        stringBuffer.append(message.messageClass == null ? "" : escapeXml(message.messageClass));
        stringBuffer.append("</mCls>");


        stringBuffer.append("<mdType>");
        stringBuffer.append(message.mediaType == null ? "" : escapeXml(message.mediaType));
        stringBuffer.append("</mdType>");

        stringBuffer.append("<pID>");
        stringBuffer.append(message.partnerId == null ? "" : escapeXml(message.partnerId));
        stringBuffer.append("</pID>");

        stringBuffer.append("<impt>");
        stringBuffer.append(message.importance);
        stringBuffer.append("</impt>");


        stringBuffer.append("<dFlg>");
        stringBuffer.append(message.deleteFlag);
        stringBuffer.append("</dFlg>");


        stringBuffer.append("<rdFlg>");
        stringBuffer.append(message.readFlag);
        stringBuffer.append("</rdFlg>");


        stringBuffer.append("<rpFlg>");
        stringBuffer.append(message.replyFlag);
        stringBuffer.append("</rpFlg>");

        stringBuffer.append("<state>");
        stringBuffer.append(message.state);
        stringBuffer.append("</state>");


        stringBuffer.append("<fwdFlg>");
        stringBuffer.append(message.forwardFlag);
        stringBuffer.append("</fwdFlg>");

        stringBuffer.append("<cmnt>");
        stringBuffer.append(message.comment == null ? "" : escapeXml(message.comment));
        stringBuffer.append("</cmnt>");


        stringBuffer.append("<cNum>");
        stringBuffer.append(message.contactNum);
        stringBuffer.append("</cNum>");
        
        stringBuffer.append("<attachInfo>");
        stringBuffer.append(message.attachInfo == null ? "" : escapeXml(message.attachInfo));
        stringBuffer.append("</attachInfo>");
        
        // The ctnLst element is always written. A null or zero-length contents array yields length
        // 0 with no msgCtn children; otherwise the length attribute equals the array size, and one
        // msgCtn per entry follows in array order.
        if (null != message.contents && message.contents.length > 0)
		{
        	stringBuffer.append("<ctnLst length=\"");
        	stringBuffer.append(message.contents.length);
        	stringBuffer.append("\">");
        	
	        // Per entry, name, url and contentId are null-checked and escaped, while serialNo,
	        // size, type and contentCount are appended directly.
	        for (MsgContent msgContent : message.contents) 
	        {
	        	stringBuffer.append("<msgCtn>");
	        	stringBuffer.append("<sn>");
	        	stringBuffer.append(msgContent.serialNo);
	        	stringBuffer.append("</sn>");
	        	stringBuffer.append("<name>");
	        	stringBuffer.append(msgContent.name == null ? "" : escapeXml(msgContent.name));
	        	stringBuffer.append("</name>");
	        	stringBuffer.append("<size>");
	        	stringBuffer.append(msgContent.size);
	        	stringBuffer.append("</size>");
	        	stringBuffer.append("<type>");
	        	stringBuffer.append(msgContent.type);
	        	stringBuffer.append("</type>");
	        	stringBuffer.append("<url>");
	        	stringBuffer.append(msgContent.url == null ? "" : escapeXml(msgContent.url));
	        	stringBuffer.append("</url>");
	        	stringBuffer.append("<cid>");
	        	stringBuffer.append(msgContent.contentId == null ? "" : escapeXml(msgContent.contentId));
	        	stringBuffer.append("</cid>");
	        	stringBuffer.append("<ctn>");
	        	stringBuffer.append(msgContent.contentCount);
	        	stringBuffer.append("</ctn>");
	        	stringBuffer.append("</msgCtn>");
			}
		}
		else
		{
			stringBuffer.append("<ctnLst length=\"" + 0 + "\">");
		}
        // Closes the list opened in either branch above.
        stringBuffer.append("</ctnLst>");
        
        stringBuffer.append("<channel>");
        stringBuffer.append(message.channel == null ? "" : escapeXml(message.channel));
        stringBuffer.append("</channel>");
        
        stringBuffer.append("<extInfo>");
        stringBuffer.append(message.extInfo == null ? "" : escapeXml(message.extInfo));
        stringBuffer.append("</extInfo>");
      
        stringBuffer.append("</uniMsg>");
        
        // Each message is also logged on its own, so at debug level its XML appears here and again
        // inside the full document that toXml logs.
        LogUtil2.debug("AddMultiMsgReq", "input.pack, packedData = " + stringBuffer.toString());
        return stringBuffer.toString();
    }

    /**
     * Replaces the five predefined XML entity characters; every other char, including control
     * characters, passes through unchanged. For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
     * The value must be non-null, which callers check first.
     */
    private static String escapeXml(String value)
    {
        // Capacity starts at the input length; the builder grows when entities lengthen the text,
        // e.g. one & becomes five chars.
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&':
                    builder.append("&amp;");
                    break;
                case '<':
                    builder.append("&lt;");
                    break;
                case '>':
                    builder.append("&gt;");
                    break;
                case '"':
                    builder.append("&quot;");
                    break;
                case '\'':
                    builder.append("&apos;");
                    break;
                default:
                    builder.append(c);
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Validation runs before serialisation, so a limit violation throws McsException and no XML is
     * built or logged.
     */
    @Override
    public String pack() throws McsException
    {
        validateMessages();
        
        return toXml();
    }
}
