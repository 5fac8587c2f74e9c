/*
 * Maps one msgContact element read by Simple XML: the MSISDN, the message and unread counts, a
 * maxTime string, and the type, content and content type of a message. Every element is optional
 * and unknown ones are ignored, so absent ints stay 0 and absent strings stay null.
 */
package com.huawei.mcs.cloud.msg.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "msgContact", strict = false)
public class MsgContact {
    @Element(name = "MSISDN", required = false)
    public String msisdn;
    @Element(name = "msgNum", required = false)
    public int msgNum; 
    @Element(name = "unReadMsgNum", required = false)
    public int unReadMsgNum;
    @Element(name = "maxTime", required = false)
    public String maxTime;

    @Element(name = "msgType", required = false)
    public int msgType;
    @Element(name = "msgCtnt", required = false)
    public String msgCtnt;
    @Element(name = "msgCtntType", required = false)
    public int msgCtntType; 

    @Override
    public String toString() {
        return "MsgContact [ msisdn=" + msisdn + ", msgNum=" + msgNum + ", unReadMsgNum=" + unReadMsgNum
                + ", maxTime=" + maxTime + ", msgType=" + msgType + ", msgCtnt=" + msgCtnt + ", msgCtntType=" + msgCtntType
                + "]";
    }
}
