/*
 * Carries every field of one message, mapped by Simple XML to short element names for reading and
 * written by hand into the add-message body by AddMsgReq, which also caps the string lengths. All
 * elements are optional and strict is false, so absent strings stay null and absent ints stay 0.
 * The content list is an array read from ctnLst, and toString prints it through Arrays.toString.
 */
package com.huawei.mcs.cloud.msg.model;

import java.util.Arrays;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class UniMsg {

    @Element(name = "state", required = false)
    public int state;

    @Element(name = "fwdFlg", required = false)
    public int forwardFlag;
    
    @Element(name = "cmnt", required = false)
    public String comment;

    @Element(name = "cNum", required = false)
    public int contactNum;

    @Element(name = "attachInfo", required = false)
    public String attachInfo;
    
    /**
     * Read as an array from ctnLst. AddMsgReq allows at most 30 entries and no null ones, and it
     * writes the array length as the length attribute.
     */
    @ElementArray(name = "ctnLst", required = false)
    public MsgContent[] contents;

    /**
     * duration is read and printed by toString, but AddMsgReq does not write it into the
     * add-message body.
     */
    @Element(name = "duration", required = false)
    public int duration;

    @Element(name = "channel", required = false)
    public String channel;

    @Element(name = "extInfo", required = false)
    public String extInfo;
    
    /**
     * AddMsgReq caps msgID at 32 characters, and caps oID, usr and snd at 128 each.
     */
    @Element(name = "msgID", required = false)
    public String msgId;

    @Element(name = "oID", required = false)
    public String originId;


    @Element(name = "usr", required = false)
    public String user;

    @Element(name = "rcv", required = false)
    public String receiver;

    @Element(name = "snd", required = false)
    public String sender;

    @Element(name = "ttl", required = false)
    public String title;

    @Element(name = "ttlType", required = false)
    public int titleType;

    @Element(name = "mType", required = false)
    public int messageType;

    @Element(name = "drct", required = false)
    public int direction;

    @Element(name = "lType", required = false)
    public int listType;
    
    /**
     * AddMsgReq allows at most 14 characters here.
     */
    @Element(name = "t", required = false)
    public String time;

    @Element(name = "sz", required = false)
    public int size;

    @Element(name = "osz", required = false)
    public int originalSize;

    @Element(name = "flt", required = false)
    public int filter;

    @Element(name = "cc", required = false)
    public String cc;

    @Element(name = "bcc", required = false)
    public String bcc;

    @Element(name = "ctlg", required = false)
    public String category;

    /**
     * AddMsgReq caps txt, like ttl, at 4000 characters.
     */
    @Element(name = "txt", required = false)
    public String text;

    @Element(name = "txtType", required = false)
    public int textType;

    @Element(name = "mCls", required = false)
    public String messageClass;

    @Element(name = "mdType", required = false)
    public String mediaType;

    @Element(name = "pID", required = false)
    public String partnerId;

    @Element(name = "impt", required = false)
    public int importance;

    @Element(name = "dFlg", required = false)
    public int deleteFlag;

    @Element(name = "rdFlg", required = false)
    public int readFlag;

    @Element(name = "rpFlg", required = false)
    public int replyFlag;
    
    @Override
    public String toString() {
        return "UniMsg [msgID=" + msgId + ", oID=" + originId + ", usr="
                + user + ", rcv=" + receiver + ", snd=" + sender + ", ttl="
                + title + ", mType=" + messageType + ", drct=" + direction
                + ", lType=" + listType + ", t=" + time + ", sz=" + size
                + ", osz=" + originalSize + ", flt=" + filter + ", cc=" + cc
                + ", bcc=" + bcc + ", ctlg=" + category + ", txt=" + text
                + ", txtType=" + textType + ", mCls=" + messageClass
                + ", mdType=" + mediaType + ", pID=" + partnerId + ", impt="
                + importance + ", dFlg=" + deleteFlag + ", rdFlg=" + readFlag
                + ", rpFlg=" + replyFlag + ", state=" + state + ", fwdFlg="
                + forwardFlag + ", cmnt=" + comment + ", cNum=" + contactNum
                + ", attachInfo=" + attachInfo + ", ctnLst="
                + Arrays.toString(contents) + ", duration=" + duration
                + ", channel=" + channel + ", extInfo=" + extInfo + "]";
    }

    /** Kept on the device side only: not sent in the addMultiMsg body. */
    public String folderId, groupId, remark, tag, location, flags;

    /**
     * These ints, like the strings above, carry no Simple XML annotation, so they are neither read
     * from nor written to the XML, and they are left out of toString.
     */
    public int version, locked, serviceType, attachSize, hasAttachment;
}
