/*
 * Maps one failMsgRt element to its seq, errorCode and desc, all kept as strings; strict=false
 * skips unknown children, and any missing one stays null.
 */
package com.huawei.mcs.cloud.msg.addmultimsg;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "failMsgRt", strict = false)
public class FailMsgRt
{
    @Element(name = "seq", required = false)
    public String seq;
    
    @Element(name = "errorCode", required = false)
    public String errorCode;
    
    @Element(name = "desc", required = false)
    public String desc;

    @Override
    public String toString()
    {
        return "FailMsgRt [seq=" + seq + ", errorCode=" + errorCode + ", desc=" + desc + "]";
    }
}
