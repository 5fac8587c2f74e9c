/*
 * Target type for the XML reply to the by-ID message fetch. The message detail comes from the
 * uniMsgDtlWithAtt element and is left null when that element is absent.
 */
package com.huawei.mcs.cloud.msg.unimsgbyid;

import com.huawei.mcs.cloud.msg.model.UniMsgDetailBody;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** 根据ID获取短信 **/
@Root(strict = false)
public class GetUniMsgByIDOutput
{
    @Attribute(name = "resultCode", required = false)
    public int resultCode = 0;
    
    public String description = null;
    
    @Element(name = "uniMsgDtlWithAtt", required = false)
    public UniMsgDetailBody uniMsgDetail = null;
    
    /**
     * Like description, carries no Simple annotation, so parsing leaves it null; toString also
     * omits it.
     */
    public byte[] data;
    
    @Override
    public String toString()
    {
        return "GetUniMsgByIDOutput [resultCode=" + resultCode + ", desc="
            + description + ", uniMsgDtlWithAtt=" + uniMsgDetail + "]";
    }
    
}
