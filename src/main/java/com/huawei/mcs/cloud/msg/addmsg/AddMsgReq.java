/*
 * Builds the XML request body for adding one message. pack first runs validate, which reads the
 * UniMsg held in uniMsg and throws McsException with McsError.IllegalInputParam at the first
 * checked field that is too long or that CommonUtil.containsIllegalFileChar flags. Only after that
 * does it call buildXml, which writes an addMsg root holding a uniMsg element whose child names
 * match the @Element names in UniMsg and MsgContent, followed by usrType. Null strings become
 * empty elements and int fields are written as decimal text, and the finished body is logged at
 * debug level and returned as a String.
 */
package com.huawei.mcs.cloud.msg.addmsg;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsPackable;
import com.huawei.mcs.cloud.msg.model.MsgContent;
import com.huawei.mcs.cloud.msg.model.UniMsg;
import com.huawei.mcs.common.CommonUtil;
import com.huawei.tep.utils.LogUtil2;

/**
 * Request object for the add-message call; callers fill uniMsg and usrType, then call pack to get
 * the body string.
 */
public class AddMsgReq extends McsPackable {

    /**
     * Must be non-null before pack: checkFieldLengths and buildXml read its fields with no null
     * check, so a missing message ends in a NullPointerException rather than McsException.
     */
    public UniMsg uniMsg;

    /**
     * Written as the usrType element beside, not inside, the uniMsg element; it stays 0 unless the
     * caller sets it.
     */
    public int usrType = 0;

    // check
    private void validate() throws McsException {
        // Runs as its own step so that pack fails before any XML is built or logged.
        checkFieldLengths();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so the exception message names
     * only the first bad field. A null string skips both of its checks, and each field gets its
     * length cap before its character check. Lengths are String.length values, counted in UTF-16
     * units.
     */
    private void checkFieldLengths() throws McsException {
        // Example: a 33-character msgId fails here with "MsgID is error", while a 32-character one
        // passes on to the character check.
        if (uniMsg.msgId != null && uniMsg.msgId.length() > 32) {
            throw new McsException(McsError.IllegalInputParam, "MsgID is error", 0);
        }

        if (uniMsg.msgId != null && CommonUtil.containsIllegalFileChar(uniMsg.msgId)) {
            throw new McsException(McsError.IllegalInputParam, "MsgID is error", 0);
        }

        if (uniMsg.originId != null && uniMsg.originId.length() > 128) {
            throw new McsException(McsError.IllegalInputParam, "oID is error", 0);
        }

        if (uniMsg.originId != null && CommonUtil.containsIllegalFileChar(uniMsg.originId)) {
            throw new McsException(McsError.IllegalInputParam, "oID is error", 0);
        }

        if (uniMsg.user != null && uniMsg.user.length() > 128) {
            throw new McsException(McsError.IllegalInputParam, "user is error", 0);
        }

        if (uniMsg.user != null && CommonUtil.containsIllegalFileChar(uniMsg.user)) {
            throw new McsException(McsError.IllegalInputParam, "user is error", 0);
        }

        // receiver, cc and bcc share a 1024-character cap, larger than the 128 allowed for user
        // and sender.
        if (uniMsg.receiver != null && uniMsg.receiver.length() > 1024) {
            throw new McsException(McsError.IllegalInputParam, "Rcv is error", 0);
        }

        if (uniMsg.receiver != null && CommonUtil.containsIllegalFileChar(uniMsg.receiver)) {
            throw new McsException(McsError.IllegalInputParam, "Rcv is error", 0);
        }

        if (uniMsg.sender != null && uniMsg.sender.length() > 128) {
            throw new McsException(McsError.IllegalInputParam, "sed is error", 0);
        }

        if (uniMsg.sender != null && CommonUtil.containsIllegalFileChar(uniMsg.sender)) {
            throw new McsException(McsError.IllegalInputParam, "sed is error", 0);
        }

        // The title gets a 4000-character cap and no character check; its exception message also
        // carries the actual length and the full title text.
        if (uniMsg.title != null && uniMsg.title.length() > 4000) {
            throw new McsException(McsError.IllegalInputParam, "ttl is error"
                    + uniMsg.title.length() + ", ttl:" + uniMsg.title, 0);
        }

        // A time of up to 14 characters passes, for instance a 14-digit value; 15 characters fail.
        if (uniMsg.time != null && uniMsg.time.length() > 14) {
            throw new McsException(McsError.IllegalInputParam, "t is error", 0);
        }

        if (uniMsg.time != null && CommonUtil.containsIllegalFileChar(uniMsg.time)) {
            throw new McsException(McsError.IllegalInputParam, "t is error", 0);
        }

        if (uniMsg.cc != null && uniMsg.cc.length() > 1024) {
            throw new McsException(McsError.IllegalInputParam, "cc is error", 0);
        }

        if (uniMsg.cc != null && CommonUtil.containsIllegalFileChar(uniMsg.cc)) {
            throw new McsException(McsError.IllegalInputParam, "cc is error", 0);
        }

        if (uniMsg.bcc != null && uniMsg.bcc.length() > 1024) {
            throw new McsException(McsError.IllegalInputParam, "bcc is error", 0);
        }

        if (uniMsg.bcc != null && CommonUtil.containsIllegalFileChar(uniMsg.bcc)) {
            throw new McsException(McsError.IllegalInputParam, "bcc is error", 0);
        }

        if (uniMsg.category != null && uniMsg.category.length() > 32) {
            throw new McsException(McsError.IllegalInputParam, "ctlg is error", 0);
        }

        if (uniMsg.category != null && CommonUtil.containsIllegalFileChar(uniMsg.category)) {
            throw new McsException(McsError.IllegalInputParam, "ctlg is error", 0);
        }

        if (uniMsg.text != null && uniMsg.text.length() > 4000) {
            throw new McsException(McsError.IllegalInputParam, "txt is error", 0);
        }

        if (uniMsg.text != null && CommonUtil.containsIllegalFileChar(uniMsg.text)) {
            throw new McsException(McsError.IllegalInputParam, "txt is error", 0);
        }

        if (uniMsg.messageClass != null && uniMsg.messageClass.length() > 32) {
            throw new McsException(McsError.IllegalInputParam, "MCls is error", 0);
        }

        if (uniMsg.messageClass != null && CommonUtil.containsIllegalFileChar(uniMsg.messageClass)) {
            throw new McsException(McsError.IllegalInputParam, "MCls is error", 0);
        }

        // mediaType allows at most 7 characters, so an 8-character value fails here.
        if (uniMsg.mediaType != null && uniMsg.mediaType.length() > 7) {
            throw new McsException(McsError.IllegalInputParam, "MdType is error", 0);
        }

        if (uniMsg.mediaType != null && CommonUtil.containsIllegalFileChar(uniMsg.mediaType)) {
            throw new McsException(McsError.IllegalInputParam, "MdType is error", 0);
        }

        if (uniMsg.partnerId != null && uniMsg.partnerId.length() > 40) {
            throw new McsException(McsError.IllegalInputParam, "pID is error", 0);
        }

        if (uniMsg.partnerId != null && CommonUtil.containsIllegalFileChar(uniMsg.partnerId)) {
            throw new McsException(McsError.IllegalInputParam, "pID is error", 0);
        }
        if (uniMsg.comment != null && uniMsg.comment.length() > 210
                ) {
            throw new McsException(McsError.IllegalInputParam, "Cmnt is error", 0);
        }

        if (uniMsg.comment != null && CommonUtil.containsIllegalFileChar(uniMsg.comment)) {
            throw new McsException(McsError.IllegalInputParam, "Cmnt is error", 0);
        }
        
        if (uniMsg.attachInfo != null && uniMsg.attachInfo.length() > 1024
               ) {
            throw new McsException(McsError.IllegalInputParam, "AttachInfo is error", 0);
        }

        if (uniMsg.attachInfo != null && CommonUtil.containsIllegalFileChar(uniMsg.attachInfo)) {
            throw new McsException(McsError.IllegalInputParam, "AttachInfo is error", 0);
        }

        // contents check
        if (uniMsg.contents != null && uniMsg.contents.length > 30) {
            // At most 30 entries are allowed; an array of 31 fails before any single entry is
            // examined.
            throw new McsException(McsError.IllegalInputParam, "CtnLst is error", 0);
        }

        // Entries are checked in array order; a null array skips this block and is later written
        // as an empty ctnLst.
        if (uniMsg.contents != null) {
            for (MsgContent content : uniMsg.contents) {
                // A null entry has to be rejected here because buildXml reads each entry's fields
                // directly.
                if (content == null) {
                    throw new McsException(McsError.IllegalInputParam, "MsgCtn is error", 0);
                }

                if (content.name != null && content.name.length() > 255) {
                    throw new McsException(McsError.IllegalInputParam, "MsgCtn name is error", 0);
                }

                if (content.name != null && CommonUtil.containsIllegalFileChar(content.name)) {
                    throw new McsException(McsError.IllegalInputParam, "MsgCtn name is error", 0);
                }

                // The url has only a 1024-character cap and no character check; buildXml passes it
                // through CommonUtil.wrapCdata.
                if (content.url != null && content.url.length() > 1024) {
                    throw new McsException(McsError.IllegalInputParam, "MsgCtn url is error", 0);
                }

                if (content.contentId != null && content.contentId.length() > 32) {
                    throw new McsException(McsError.IllegalInputParam, "MsgCtn cid is error", 0);
                }

                if (content.contentId != null && CommonUtil.containsIllegalFileChar(content.contentId)) {
                    throw new McsException(McsError.IllegalInputParam, "MsgCtn cid is error", 0);
                }

            }
        }
        // channel is capped at 10 characters, so an 11-character channel fails here.
        if (uniMsg.channel != null && uniMsg.channel.length() > 10
             ) {
            throw new McsException(McsError.IllegalInputParam, "Channel is error", 0);
        }

        if (uniMsg.channel != null && CommonUtil.containsIllegalFileChar(uniMsg.channel)) {
            throw new McsException(McsError.IllegalInputParam, "Channel is error", 0);
        }

        if (uniMsg.extInfo != null && uniMsg.extInfo.length() > 1024) {
            throw new McsException(McsError.IllegalInputParam, "ExtInfo is error", 0);
        }

        if (uniMsg.extInfo != null && CommonUtil.containsIllegalFileChar(uniMsg.extInfo)) {
            throw new McsException(McsError.IllegalInputParam, "ExtInfo is error", 0);
        }

        
    }

    // build
    private String buildXml() {
        // One buffer collects the whole document, and no element is skipped, so every field below
        // appears even when it is null or zero.
        StringBuffer sb = new StringBuffer();

        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

        sb.append("<addMsg>");
        sb.append("<uniMsg>");
        sb.append("<msgID>");
        // A null string is written as an empty element such as <msgID></msgID> and is never
        // omitted.
        sb.append(uniMsg.msgId == null ? "" : uniMsg.msgId);
        sb.append("</msgID>");
        sb.append("<oID>");
        sb.append(uniMsg.originId == null ? "" : uniMsg.originId);
        sb.append("</oID>");
        sb.append("<usr>");
        sb.append(uniMsg.user == null ? "" : uniMsg.user);
        sb.append("</usr>");
        sb.append("<rcv>");
        // Only rcv, snd, ttl and the content url go through CommonUtil.wrapCdata. Every other
        // string is appended exactly as held.
        sb.append(uniMsg.receiver == null ? "" : CommonUtil.wrapCdata(uniMsg.receiver));
        sb.append("</rcv>");
        sb.append("<snd>");
        sb.append(uniMsg.sender == null ? "" : CommonUtil.wrapCdata(uniMsg.sender));
        sb.append("</snd>");
        sb.append("<ttl>");
        sb.append(uniMsg.title == null ? "" : CommonUtil.wrapCdata(uniMsg.title));
        sb.append("</ttl>");
        sb.append("<ttlType>");
        // Int fields are appended as decimal text, and an unset one is written as 0.
        sb.append(uniMsg.titleType);
        sb.append("</ttlType>");
        sb.append("<mType>");
        sb.append(uniMsg.messageType);
        sb.append("</mType>");
        sb.append("<drct>");
        sb.append(uniMsg.direction);
        sb.append("</drct>");
        sb.append("<lType>");
        sb.append(uniMsg.listType);
        sb.append("</lType>");
        sb.append("<t>");
        sb.append(uniMsg.time == null ? "" : uniMsg.time);
        sb.append("</t>");
        sb.append("<sz>");
        sb.append(uniMsg.size);
        sb.append("</sz>");
        sb.append("<osz>");
        sb.append(uniMsg.originalSize);
        sb.append("</osz>");
        sb.append("<flt>");
        sb.append(uniMsg.filter);
        sb.append("</flt>");
        sb.append("<cc>");
        sb.append(uniMsg.cc == null ? "" : uniMsg.cc);
        sb.append("</cc>");
        sb.append("<bcc>");
        sb.append(uniMsg.bcc == null ? "" : uniMsg.bcc);
        sb.append("</bcc>");
        sb.append("<ctlg>");
        sb.append(uniMsg.category == null ? "" : uniMsg.category);
        sb.append("</ctlg>");
        sb.append("<txt>");
        sb.append(uniMsg.text == null ? "" : uniMsg.text);
        sb.append("</txt>");
        sb.append("<txtType>");
        sb.append(uniMsg.textType);
        sb.append("</txtType>");
        sb.append("<mCls>");
        sb.append(uniMsg.messageClass == null ? "" : uniMsg.messageClass);
        sb.append("</mCls>");
        sb.append("<mdType>");
        sb.append(uniMsg.mediaType == null ? "" : uniMsg.mediaType);
        sb.append("</mdType>");
        sb.append("<pID>");
        sb.append(uniMsg.partnerId == null ? "" : uniMsg.partnerId);
        sb.append("</pID>");
        sb.append("<impt>");
        sb.append(uniMsg.importance);
        sb.append("</impt>");
        sb.append("<dFlg>");
        sb.append(uniMsg.deleteFlag);
        sb.append("</dFlg>");
        sb.append("<rdFlg>");
        sb.append(uniMsg.readFlag);
        sb.append("</rdFlg>");
        sb.append("<rpFlg>");
        sb.append(uniMsg.replyFlag);
        sb.append("</rpFlg>");
        sb.append("<state>");
        sb.append(uniMsg.state);
        sb.append("</state>");
        sb.append("<fwdFlg>");
        sb.append(uniMsg.forwardFlag);
        sb.append("</fwdFlg>");
        sb.append("<cmnt>");
        sb.append(uniMsg.comment == null ? "" : uniMsg.comment);
        sb.append("</cmnt>");
        sb.append("<cNum>");
        sb.append(uniMsg.contactNum);
        sb.append("</cNum>");
        sb.append("<attachInfo>");
        sb.append(uniMsg.attachInfo == null ? "" : uniMsg.attachInfo);
        sb.append("</attachInfo>");
        // Example: two entries give <ctnLst length="2"> followed by two msgCtn elements, so the
        // length attribute always equals the number of msgCtn children.
        if (uniMsg.contents != null && uniMsg.contents.length > 0) {
            sb.append("<ctnLst length=\"");
            sb.append(uniMsg.contents.length);
            sb.append("\">");
            for (MsgContent item : uniMsg.contents) {
                sb.append("<msgCtn>");
                sb.append("<sn>");
                sb.append(item.serialNo);
                sb.append("</sn>");
                sb.append("<name>");
                sb.append(item.name == null ? "" : item.name);
                sb.append("</name>");
                sb.append("<size>");
                sb.append(item.size);
                sb.append("</size>");
                sb.append("<type>");
                sb.append(item.type);
                sb.append("</type>");
                sb.append("<url>");
                sb.append(item.url == null ? "" : CommonUtil.wrapCdata(item.url));
                sb.append("</url>");
                sb.append("<cid>");
                sb.append(item.contentId == null ? "" : item.contentId);
                sb.append("</cid>");
                sb.append("<ctn>");
                sb.append(item.contentCount);
                sb.append("</ctn>");

                sb.append("</msgCtn>");
            }
        } else {
            // A null or empty array produces <ctnLst length="0"></ctnLst>, because the closing tag
            // below is appended after both branches.
            sb.append("<ctnLst length=\"0\">");
        }
        sb.append("</ctnLst>");
        // channel and extInfo follow ctnLst as the last children of uniMsg; duration, although a
        // UniMsg field, is not written.
        sb.append("<channel>");
        sb.append(uniMsg.channel == null ? "" : uniMsg.channel);
        sb.append("</channel>");
        sb.append("<extInfo>");
        sb.append(uniMsg.extInfo == null ? "" : uniMsg.extInfo);
        sb.append("</extInfo>");
        sb.append("</uniMsg>");
        sb.append("<usrType>");
        sb.append(usrType);
        sb.append("</usrType>");
        
        sb.append("</addMsg>");
        
        // The full body, including title, text and receivers, goes to the debug log before it is
        // returned.
        LogUtil2.d("AddMsgReq", "input.pack, packedData = " + sb.toString());

        return sb.toString();
    }


    @Override
    public String pack() throws McsException {
        validate();
        return buildXml();
        
    }
    
    @Override
    public String toString() {
        // Relies on UniMsg.toString, which prints the contents array through Arrays.toString.
        return "AddMsgReq [uniMsg=" + uniMsg + ", usrType=" + usrType + "]";
    }
    
}
