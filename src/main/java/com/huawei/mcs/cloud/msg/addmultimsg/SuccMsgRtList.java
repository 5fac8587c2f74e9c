/*
 * Reads the success list: its length attribute and the succAddMsgRt entries sitting inline under
 * it. The entry tag is succAddMsgRt, matching SuccAddMsgRt rather than the list's own name, and
 * length is not checked against the list.
 */
package com.huawei.mcs.cloud.msg.addmultimsg;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "succMsgRtList", strict = false)
public class SuccMsgRtList
{
    @Attribute(name = "length", required = false)
    public int length;
    
    @ElementList(entry = "succAddMsgRt", inline = true, required = false)
    public List<SuccAddMsgRt> succAddMsgRtList;

    @Override
    public String toString()
    {
        return "SuccAddMsgRtList [length=" + length + ", succAddMsgRtList=" + succAddMsgRtList + "]";
    }

}
