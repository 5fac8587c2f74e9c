/*
 * Maps one succAddMsgRt element to its seq string; an absent seq leaves the field null.
 */
package com.huawei.mcs.cloud.msg.addmultimsg;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "succAddMsgRt", strict = false)
public class SuccAddMsgRt
{
    @Element(name = "seq", required = false)
    public String seq;

    @Override
    public String toString()
    {
        return "SuccAddMsgRt [seq=" + seq + "]";
    }
}
