/*
 * Reads the duplicate list: the length attribute plus dupMsgRt entries placed inline under the
 * list element; length is kept as sent and not compared with the parsed entries.
 */
package com.huawei.mcs.cloud.msg.addmultimsg;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DupMsgRtList
{
    @Attribute(name = "length", required = false)
    public int length;
    
    @ElementList(entry = "dupMsgRt", inline = true, required = false)
    public List<DupMsgRt> dupMsgRtList;

    @Override
    public String toString()
    {
        return "DupMsgRtList [length=" + length + ", dupMsgRtList=" + dupMsgRtList + "]";
    }
}
