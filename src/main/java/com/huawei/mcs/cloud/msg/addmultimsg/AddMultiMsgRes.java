/*
 * Response model filled by Simple XML: resultCode comes from a root attribute and addMultiMsgRt
 * from a child element, with unknown content ignored.
 */
package com.huawei.mcs.cloud.msg.addmultimsg;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsPackable;

@Root(strict = false)
public class AddMultiMsgRes extends McsPackable
{
    @Attribute(name = "resultCode", required = false)
    public int resultCode;
    
    @Element(name = "addMultiMsgRt", required = false)
    public AddMultiMsgRt addMultiMsgRt;

    /**
     * Only parsing fills this type; pack returns null and builds nothing.
     */
    @Override
    public String pack() throws McsException
    {
        return null;
    }

    @Override
    public String toString()
    {
        return "AddMultiMsgRes [resultCode=" + resultCode + ", addMultiMsgRt=" + addMultiMsgRt + "]";
    }
}
