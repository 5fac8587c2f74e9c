/*
 * Groups the three per-message outcome lists of a batch add, namely succeeded, failed and
 * duplicate entries, each parsed by its own list class; a list absent from the XML stays null.
 */
package com.huawei.mcs.cloud.msg.addmultimsg;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "addMultiMsgRt", strict = false)
public class AddMultiMsgRt
{
    @Element(name = "succMsgRtList", required = false)
    public SuccMsgRtList succMsgRtList;
    
    @Element(name = "failMsgRtList", required = false)
    public FailMsgRtList failMsgRtList;
    
    @Element(name = "dupMsgRtList", required = false)
    public DupMsgRtList dupMsgRtList;

    @Override
    public String toString()
    {
        return "AddMultiMsgRt [succMsgRtList=" + succMsgRtList + ", failMsgRtList=" + failMsgRtList
                + ", dupMsgRtList=" + dupMsgRtList + "]";
    }

}
