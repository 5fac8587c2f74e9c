/*
 * Maps one dupMsgRt element to its seq text; a missing seq leaves the field null.
 */
package com.huawei.mcs.cloud.msg.addmultimsg;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "dupMsgRt", strict = false)
public class DupMsgRt
{
    @Element(name = "seq", required = false)
    public String seq;

    @Override
    public String toString()
    {
        return "DupMsgRt [seq=" + seq + "]";
    }
}
