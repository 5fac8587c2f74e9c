/*
 * Target type for the XML reply to the get-unified-messages query, parsed by Simple with strict
 * false so that unmapped content is ignored.
 */
package com.huawei.mcs.cloud.msg.unimsg;

import com.huawei.mcs.cloud.msg.model.UniMsgSet;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** 获取短信输出 **/
@Root(strict = false)
public class GetUniMsgOutput
{
    
    @Attribute(name = "resultCode", required = false)
    public int resultCode = 0;
    
    /**
     * Has no Simple annotation, so parsing does not fill it; it stays null unless code sets it.
     */
    public String description = null;
    
    @Element(name = "uniMsgSet", required = false)
    public UniMsgSet uniMsgSet = null;
    
    @Override
    public String toString()
    {
        return "GetUniMsgOutput [resultCode=" + resultCode + ", desc="
            + description + ", uniMsgSet=" + uniMsgSet + "]";
    }
    
}
