/*
 * Reads the failure list: the length attribute and the failMsgRt entries inline under it; with no
 * entries the list field stays null, while length keeps whatever was sent.
 */
package com.huawei.mcs.cloud.msg.addmultimsg;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class FailMsgRtList
{
    @Attribute(name = "length", required = false)
    public int length;
    
    @ElementList(entry = "failMsgRt", inline = true, required = false)
    public List<FailMsgRt> failMsgRtList;

    @Override
    public String toString()
    {
        return "FailMsgRtList [length=" + length + ", failMsgRtList=" + failMsgRtList + "]";
    }
}
