/*
 * Maps one newContent XML element to a content ID and name; with strict=false unknown children are
 * ignored, and a missing element leaves its field null.
 */
package com.huawei.mcs.cloud.msg.addmsg;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "newContent", strict = false)
public class NewContent
{
    @Element(name = "contentID", required = false)
    public String contentId;
    
    @Element(name = "contentName", required = false)
    public String contentName;

    @Override
    public String toString()
    {
        return "NewContent [contentID=" + contentId + ", contentName=" + contentName + "]";
    }

}
